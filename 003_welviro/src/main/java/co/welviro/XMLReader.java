/*
 * Parses a catalogue XML file once into a DOM and answers queries on it with XPath. getContents
 * turns every files element into a Content and adds its child elements as Attachment objects.
 * getTimestamp and getPlayerSchedule read attributes from the first moutv and schedule elements.
 * Each query compiles its own expression against the shared document, so after construction they
 * can be called in any order.
 */
package co.welviro;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLReader {
	
	 Document doc;
	 
	 
	 /**
	  * Parsing happens here, and an unreadable or malformed file throws from the constructor, so
	  * no reader exists without a document.
	  */
	 public XMLReader(String xmlFile) throws SAXException, IOException, ParserConfigurationException
		{	
		 		 DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
				 domFactory.setNamespaceAware(true); // never forget this!
				 // do not resolve external entities
				 domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				 DocumentBuilder builder = domFactory.newDocumentBuilder();
				 File xml = new File(xmlFile);

				 doc = builder.parse(xml);

		}
	 
	 public Collection<Content> getContents()
	 {
		 ArrayList<Content> cs = new ArrayList<Content>();
		 try
		 {
			//Buscamos y recuperamos el catálogo de contenidos desde el fichero XML
				 XPathFactory factory = XPathFactory.newInstance();
				 XPath xpath = factory.newXPath();
				 // "//files" matches elements named files at any depth, in document order.
				 XPathExpression expr = xpath.compile("//files");
				 
				 Object result = expr.evaluate(doc, XPathConstants.NODESET);
				 
				 NodeList nodes = (NodeList) result;
				 NamedNodeMap atributos;
				 for (int i = 0; i < nodes.getLength(); i++) {
			            atributos = nodes.item(i).getAttributes();
				        // A missing attribute gives a null node, and a bad number gives a
				        // NumberFormatException. Neither is caught in this method, since only
				        // XPathExpressionException is handled.
				        int id = Integer.parseInt(atributos.getNamedItem("id").getNodeValue());
			            int duration = Integer.parseInt(atributos.getNamedItem("duration").getNodeValue());
			            long size = Long.parseLong(atributos.getNamedItem("size").getNodeValue());
			            String fileurl = atributos.getNamedItem("filename").getNodeValue();
			            // The local name keeps the last slash: "media/clip.mp4" gives "/clip.mp4",
			            // which is later appended to the folder paths. A filename with no slash
			            // makes substring(-1) throw.
			            String file = fileurl.substring(fileurl.lastIndexOf('/'));
			            String hash = atributos.getNamedItem("hash").getNodeValue();
			            String aFilename;
			            String aURL;
			            int aId ;
			            int type;
			            int update_interval;
			            
			            // The count only decides whether children are read. Every child element is
			            // then read as an attachment and must carry id, type, filename, url and
			            // update_interval; the text between them is passed over.
			            int numAttachments = Integer.parseInt(atributos.getNamedItem("attachments").getNodeValue());
			            
			            // The full path stays as fileurl for the download address, while the
			            // shortened name is used for local paths.
			            Content c = new Content(id, duration, size, fileurl, file, hash);
			            if (numAttachments>0)
			            {
			            	NodeList attachmentNodes = nodes.item(i).getChildNodes();
			            	NamedNodeMap attAtributos;
			            	for (int j = 0; j < attachmentNodes.getLength(); j++)
			            	{
			            		// Whitespace text and other non-element children are skipped
			            		// before any attributes are read.
			            		if (attachmentNodes.item(j).getNodeType() != Node.ELEMENT_NODE) continue;
			        			attAtributos = attachmentNodes.item(j).getAttributes();
				        		aId = Integer.parseInt(attAtributos.getNamedItem("id").getNodeValue());
				        		type = Integer.parseInt(attAtributos.getNamedItem("type").getNodeValue());
				        		aFilename = attAtributos.getNamedItem("filename").getNodeValue();
			            		aURL = attAtributos.getNamedItem("url").getNodeValue();
				        		update_interval = Integer.parseInt(attAtributos.getNamedItem("update_interval").getNodeValue());
			        			Attachment a = new Attachment(aId,aFilename,aURL);
								c.addAttachment(a);
	
			            	}
			            }
			            cs.add(c);
			            System.out.println(atributos.getNamedItem("id").getNodeValue());
				 }
				 return cs;
				 
		 	} catch (XPathExpressionException e)
			{
				 e.printStackTrace();
				 
			}
		 // Reached only after compiling or evaluating the expression fails, which happens before
		 // the loop, so the list is empty.
		 return cs;
	 }
	 
	 public int getTimestamp()
	 {
		 // Stays 0 when the moutv element, its timestamp attribute or a valid integer is missing,
		 // since every exception is caught.
		 int tstamp = 0;
		 try
		 {
			 XPathFactory factory = XPathFactory.newInstance();
			 XPath xpath = factory.newXPath();
			 XPathExpression expr = xpath.compile("//moutv");
			 
			 Object result = expr.evaluate(doc, XPathConstants.NODESET);
			 NodeList nodes = (NodeList) result;
			 
			 tstamp = Integer.parseInt(nodes.item(0).getAttributes().getNamedItem("timestamp").getNodeValue());	
		 } 
		 catch (Exception ex)
		 {
			 System.out.println(ex.getMessage());
		 }
		 return tstamp;
	 }
	 
	 public Schedule  getPlayerSchedule()
	 {
		 // Starts with all 168 hours on, so a schedule attribute shorter than 42 hex digits leaves
		 // the remaining hours on.
		 Schedule sched = new Schedule();
		 try
		 {
			 System.out.println("Reading Schedule");
			 XPathFactory factory = XPathFactory.newInstance();
			 XPath xpath = factory.newXPath();
			 XPathExpression expr = xpath.compile("//schedule");
			 
			 Object result = expr.evaluate(doc, XPathConstants.NODESET);
			 NodeList nodes = (NodeList) result;
			 NamedNodeMap attAtributos;
			 attAtributos = nodes.item(0).getAttributes(); //(Hay un solo nodo schedule)
			 System.out.println(" Schedule :"+attAtributos.getNamedItem("schedule").getNodeValue());
			 sched.setSchedule(attAtributos.getNamedItem("schedule").getNodeValue());
			 
			 // halt is optional and stays 0 when absent; a non-numeric value lands in the catch
			 // and discards the whole schedule.
			 if (attAtributos.getNamedItem("halt")!=null) sched.halt = Integer.parseInt(attAtributos.getNamedItem("halt").getNodeValue());	
			
		 }
		 catch (Exception ex)
		 {
			 // Any failure returns null rather than the all-on default, including a document with
			 // no schedule element, so callers must check for null.
			 sched = null;
			 System.out.println("Horario error : "+ex.getMessage());
		 }
		 
		 return sched;
	 }
	 

}
