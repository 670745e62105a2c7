package org.dorretra.thing.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Server Side Expert.
 */
public class DemoExpert
{

  /**
   * The parsed quiz document.
   */
  private Document document;
  /**
   * The HashMap of classes implementing TheThingModule.
   * The key value is the element name of the tag that a module/class encounters.
   */
  private HashMap<String, TheThingModule> modules;
  /**
   * The seed to be passed to the classes implementing TheThingModule. 
   */
  private String seed;

  private File quizFile;
  private String xmlInputFile;
  private String xslFile;
  private String xslInputFile;
  private String dirPath;
  private StringWriter xmlSw;
  private PrintWriter xmlOutput;
  private String outputText;
  private Writer writer;
  private boolean ttiml;
  private boolean dtd;
  private boolean validDtd;
  
  
  /**
   * When true, info messages are also written to the writer.
   */
  private boolean outputLogInfo = false;

  public DemoExpert(File quizFileIn, String seedIn, String xslFileIn, String dirPathIn, Writer writerIn, boolean ttimlIn, boolean dtdIn) throws TheThingException
  {
	  //Receive user input
	  quizFile = quizFileIn;
	  seed = seedIn;
	  xslFile = xslFileIn;
	  dirPath = dirPathIn;
	  writer = writerIn;
	  ttiml = ttimlIn;
	  dtd = dtdIn;
	  outputText ="";
	// log some info
	  LogInfo("Seed: " + seed);
	  LogInfo("XSL file: " + xslFile);
	  //If the xsl file lacks the xsl extension, concatenate it
	  if ( xslFile.lastIndexOf(".xsl") == -1) {
		  xslInputFile = dirPath + "etc/formatting/" + xslFile + ".xsl";
	  }
	  else {
		  xslInputFile = dirPath + "etc/formatting/" + xslFile;
	  }
	 
    this.document = null;
    xmlSw = new StringWriter();
    xmlOutput = new PrintWriter(xmlSw);
    this.modules = new HashMap<>();
    if (!verifyInput())
    {
      LogMessage("Error verifying input");
      return;
    }
    if (!loadModules())
    {
      LogInfo("Unable to load modules");
    }
    constructIntermediateXml();
    if (!dtd) {
    getAppliedStyleSheet();
    }
  }
  
  public String getOutputText() {
	  return outputText;
  }
  
  public void getAppliedStyleSheet() throws TheThingException
  {
    applyStyleSheet(xmlSw, xslInputFile);
  }

  /**
   * Passes the intermediate XML to the XSLT engine for transformation,
   * or writes the raw intermediate XML when ttiml output is requested.
   * @param xmlSw The intermediate XML.
   * @param xslInputFile The transforming style sheet.
   * @throws TheThingException when something happens and the XSLT wasn't executed.
   */
  private void applyStyleSheet(StringWriter xmlSw, String xslInputFile) throws TheThingException
  {
	  
    try
    {
    	if (ttiml) {
    		StringBuffer xmlBuffer = xmlSw.getBuffer();
    		for( int i=0; i< xmlBuffer.length(); i++ ) {
    			writer.write(xmlBuffer.charAt(i));
    		}
    		writer.write("<br><br><br>***View the source of this page to see the generated Thing Intermediate Markup Language***");
    	}
    	else {
    	// the input xml
      String input = xmlSw.toString();
      // we'll use a string reader
      Source xmlSource = new StreamSource(new StringReader(input));
      // the style sheet has to be in the formatting directory
      if (!isInFormattingDir(xslInputFile))
      {
        throw new TheThingException("XSL file " + xslInputFile
          + " is outside of the formatting directory");
      }
      // open a file for input
      Source xsltSource = new StreamSource(new File(xslInputFile));
      // the factory pattern supports different XSLT processors
      TransformerFactory transFact = TransformerFactory.newInstance();
      // create a transformer for the stylesheet.
      Transformer trans = transFact.newTransformer(xsltSource);
      // transform and catch any exceptions
      trans.transform(xmlSource, new StreamResult(writer));
      LogInfo("Style sheet applied successfully");
    	}
    }
    catch (Exception exc)
    {
      throw new TheThingException("Error while applying xslt transform: "
        + exc.getMessage());
    }
  }

  /**
   * Checks that the given path lies inside the formatting directory.
   */
  private boolean isInFormattingDir(String path) throws IOException
  {
    File base = new File(dirPath + "etc/formatting/").getCanonicalFile();
    File target = new File(path).getCanonicalFile();
    return target.toPath().startsWith(base.toPath());
  }

  /**
   * Traverses the parsed quiz document and creates the intermediate xml in memory.
   * The modules are responsible for a large part of the output. Each module has 
   * bits of xml transformed into output xml.
   */
  public void constructIntermediateXml() throws TheThingException
  {
	  constructIntermediateXmlToMemory(document, xmlOutput, seed,modules);
    LogInfo("Intermediate XML file created");
  }

  /**
   * Traverses the document, writing the intermediate xml to the given writer.
   * When DTD checking is enabled, the result is also written to disk and validated.
   * @param document The parsed quiz document.
   * @param xmlOutput The output writer.
   * @param seed The hexadecimal seed for the random number generator.
   * @param modules The HashMap of classes implementing TheThingModule.
   */
  private void constructIntermediateXmlToMemory(Document document, PrintWriter xmlOutput, String seed, HashMap<String, TheThingModule> modules) throws TheThingException
  {
    try
    {
      Element root = document.getDocumentElement();
      // pseudo-random number generator
      Random random = new Random();
      // set the seed
      random.setSeed(Long.decode("0x" + seed));
    // the mckey
      StringBuffer mckey = new StringBuffer();
      interpretNode(root, xmlOutput, random, modules, seed, mckey);
      xmlOutput.close();
  if(dtd) {
	  String ttimlFilePath = dirPath + "/etc/ttiml/ttimlFile";

	  FileWriter ttimlFileWriter = new FileWriter(ttimlFilePath);
	  // the input xml
	  StringBuffer ttimlStringBuffer = xmlSw.getBuffer();
	  //Generate the DTD declaration
	  String DTD_DECLARATION = "<!DOCTYPE quiz SYSTEM \"ttiml.dtd\">";
	  //write ttiml to disk as a file
	  ttimlFileWriter.write(DTD_DECLARATION);
	  for( int i=0; i< ttimlStringBuffer.length(); i++ ) {
		  ttimlFileWriter.write(String.valueOf(ttimlStringBuffer.charAt(i)));
	  }
	  ttimlFileWriter.close();
	  //verify the ttiml
	  verifyDtd(new File(ttimlFilePath), false);
  }
    }
    catch (Exception exc)
    {
      try {
    	  exc.printStackTrace();
    	  writer.write("An error occured while processing the XML file:" + Util.escapeXml(String.valueOf(exc.getMessage())));
      }catch (IOException e) {}
      throw new TheThingException("The intermediate XML could not be completed.");
    }
  }

  /**
   * Verifies that the given xml file exists.
   * @param xmlFile The xml input file.
   * @return True if the xml file exists, false otherwise.
   */
  public boolean verifyXmlInputFile(File xmlFile)
  {
	  if (!xmlFile.exists())
      {
        String message = "XML file " + xmlFile.getName() + " not found.";
        LogInfo(message);
        return false;
      }
    return true;
  }

  /**
   * Verifies the xsl file name. If the file does not exist, an alert is written
   * to the page. The directory is left hard coded in for now,
   * as the xsl file is for formatting and doesn't really change unless TheThingGUI is enhanced.
   * @param xslInputFile The xsl input file.
   * @return True if the file name ends with the xsl extension, false otherwise.
   */
  public boolean verifyXslInputFile(String xslInputFile)
  {
    int dotIndex = 0;

    if (!new File(xslInputFile).exists())
    {
      try {
    	  writer.write("<script language=\"Javascript\">alert(\""
          + escapeForScript(xslInputFile) + " not found.\");");
    	  writer.write("javascript:history.back()");
    	  writer.write("</script>");
      }catch (Exception e) {}
    }
    dotIndex = xslInputFile.lastIndexOf('.');

    if (dotIndex >= 0)
    {
      String fileExtension = xslInputFile.substring(dotIndex + 1);
      if (!fileExtension.equals("xsl"))
      {
        LogInfo("<xsl file> must end with .xsl");

        return false;
      }
      return true;
    }

    return false;
  }

  /**
   * Traverses the tree, and picks a Element to be interpretted by the module
   * that is responsible for that Element. If that Element is not a TheThingModule
   * (and if it happens to have children), then it also traverses those.
   * In other words:<br>
   * &lt;include compound = ..&gt;<br>&nbsp;&nbsp;&nbsp;&nbsp;&lt;math&gt;<br>&nbsp;&nbsp;&nbsp;&lt;/math&gt;<br>&lt;/include&gt;
   * <br>&lt;include&gt; is responsible by the Include module. The Include Element has a child of type "#text". 
   * So it would recurse on <i>that</i> case. The Math Element however is implemented by the Math module. So it 
   * will not be broken down at that level
   * @param node The node to be traversed.
   * @param xmlOutput The output writer.
   * @param random The random number generator given a seed at this point.
   * @param modules The HashMap of classes implementing the TheThingModule.
   * The key is the name of the Element in the xml file.
   * @param theSeed The seed .
   * @param mckey The buffer passed on to the modules.
   * @throws TheThingException If a module fails to interpret its Element.
   */
  private void interpretNode(Node node, PrintWriter xmlOutput, Random random, HashMap<String, TheThingModule> modules, String theSeed, StringBuffer mckey)
    throws TheThingException
  {
    switch (node.getNodeType())
    {
      case Node.ELEMENT_NODE:
        if (modules.containsKey(node.getNodeName().toLowerCase()))
        {

          TheThingModule mod = modules.get(node.getNodeName().toLowerCase());
          mod.interpretNode(node, xmlOutput, random, mckey);
        }
        else if (node.getNodeName().toLowerCase().equals("pickonequestion"))
        {
          NodeList children = node.getChildNodes();
          ArrayList<Node> questionChildren = new ArrayList<Node>(children.getLength());

          for (int i = 0; i < children.getLength(); i++)
          {
            if(children.item(i).getNodeName().toLowerCase().equals("question")) {
            	questionChildren.add(children.item(i));
            }
          }
          if (questionChildren.isEmpty())
            break;
          int whichQuestion = random.nextInt(questionChildren.size());
          interpretNode(questionChildren.get(whichQuestion), xmlOutput, random, modules, theSeed, mckey);
        }
        else
        {
          if (node.getNodeName().toLowerCase().equals("quiz"))
          {
            xmlOutput.println("<" + node.getNodeName().replaceAll("#", "") + " seed=\"" + theSeed + "\"" + ">");
          }
          else
          {
          xmlOutput.println("<" + node.getNodeName().replaceAll("#", "") + ">");
          }
          NodeList children = node.getChildNodes();
          for (int i = 0; i < children.getLength(); i++)
          {
            interpretNode(children.item(i), xmlOutput, random, modules, theSeed, mckey);
          }
          xmlOutput.println("</" + node.getNodeName().replaceAll("#", "") + ">");
        }
        break;
      case Node.TEXT_NODE:
        xmlOutput.println(Util.escapeXml(node.getNodeValue()));
        break;
      case Node.CDATA_SECTION_NODE:
        xmlOutput.println("<![CDATA[" + node.getNodeValue() + "]]>");
        break;
      default:
        LogInfo("New node type found. No associated code was implemented. Aborting...");
        break;
    }
  }

  public void printOpeningTag(PrintWriter xmlOutput,String filename, String tagName) {
	  xmlOutput.println("<" + tagName + " filename=\"" + filename + "\">");
  }
  
  public void printClosingTag(PrintWriter xmlOutput,String tagName) {
	  xmlOutput.println("</" + tagName + ">");
  }
  
  /**
   * Prints the flags used by the command line.
   */
  private void printFlags()
  {
    LogInfo("TheThing flags:");

    LogInfo("h    - Prints all valid flags to the console.");
    LogInfo("html - Prints the resulting html output to the console (defaults if not specified");
    LogInfo("xml  - Prints the intermediate XML output to the console.");
  }

  /**
   * Constructs the JAXP parser and parses the quiz file into the document object.
   * @param quizFile the Input XML file.
   * @return true if the DocumentBuilder creates the document successfully,
   * false otherwise.
   */
  private boolean createInputXmlParser(File quizFile)
  {
	  try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // external entities in uploaded files are not resolved
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      document = builder.parse(quizFile) ;
      return true;
    }
    catch (Exception exc)
    {
      LogMessage("An error occured while creating the DocumentBuilder");
      LogMessage("Exception: " + exc.toString());
      LogMessage("If uploading an XML file, make sure that it is properly structured.");
      return false;
    }
  }

	
  /**
   * Verifies that the input to TheThing is valid. Mainly checking that the xml and
   * xsl files exist, as well as that the input file can be parsed.
   * @return True if there is input to the application.
   */
  private boolean verifyInput()
  {
    if (!verifyXmlInputFile(quizFile))
    {
      return false;
    }
    if (!verifyXslInputFile(xslInputFile))
    {
      return false;
    }
    if (!createInputXmlParser(quizFile))
    {
      return false;
    }
    if (dtd) {
    	verifyDtd(quizFile, true);
    }
    verifySeed();
    // if we get this far, we should be good
    return true;
  }

  private void verifySeed()
  {
	  for (int i = 0; i < seed.length(); i++) {
	  if (seed.length() > 8 ) {
		  try {
 	    	  writer.write("<script language=\"Javascript\">alert(\""
 	          + escapeForScript(seed) + " contains more than 8 characters.\");");
 	    	  writer.write("javascript:history.back()");
 	    	  writer.write("</script>");
 	       }catch (Exception e) {}
		  return;
	  }
	  if (seed.toUpperCase().charAt(i) != '0' && seed.toUpperCase().charAt(i) != '1'
			                      && seed.toUpperCase().charAt(i) != '2' && seed.toUpperCase().charAt(i) != '3'
			                      && seed.toUpperCase().charAt(i) != '4' && seed.toUpperCase().charAt(i) != '5'
			                      && seed.toUpperCase().charAt(i) != '6' && seed.toUpperCase().charAt(i) != '7'
			                      && seed.toUpperCase().charAt(i) != '8' && seed.toUpperCase().charAt(i) != '9'
			                      && seed.toUpperCase().charAt(i) != 'A' && seed.toUpperCase().charAt(i) != 'B'
			                      && seed.toUpperCase().charAt(i) != 'C' && seed.toUpperCase().charAt(i) != 'D'
			                      && seed.toUpperCase().charAt(i) != 'E' && seed.toUpperCase().charAt(i) != 'F'){
		  try {
	    	  writer.write("<script language=\"Javascript\">alert(\""
	          + escapeForScript(seed) + " contains invalid hexadecimal characters (0-9,a-f).\");");
	    	  writer.write("javascript:history.back()");
	    	  writer.write("</script>");
	       }catch (Exception e) {}
	  }
	  }
	  if(seed.length() == 0) {
		  try {
   	    	  writer.write("<script language=\"Javascript\">alert("
   	          + "\"Please enter an exam number.\");");
   	    	  writer.write("javascript:history.back()");
   	    	  writer.write("</script>");
   	       }catch (Exception e) {}
	  }
	  
  }

  /**
   * Escapes text for use inside a double-quoted JavaScript string in a script block.
   */
  private static String escapeForScript(String text) {
	  return text.replace("\\", "\\\\").replace("\"", "\\\"")
			  .replace("<", "\\x3C").replace(">", "\\x3E");
  }
  
  /**
   * Calls the method responsible for loading the classes.
   * @return true if there is at least one class loaded.
   */
  private boolean loadModules()
  {
    loadClasses();
    if (modules.size() < 1)
    {
      LogInfo("No modules were loaded.");

      return false;
    }
    return true;
  }

  /**
   * Lists the entries of the modules directory.
 * Jar files are searched for classes, and each entry is loaded as a class
 * through reflection.
 * Then the class is added to the hasmap of class, if it implements
 * TheThingModule
   */
  private void loadClasses()
  {
	  File modulesDir = new File(this.dirPath + "classes/modules/");
	  String classes[] = modulesDir.list();

      LogInfo("<BR>Loading Modules:<BR>");

      for (int i = 0; i < classes.length; i++)
      {
        try
        {
        	classes[i] = "/modules/" + classes[i];
        	if(classes[i].toLowerCase().endsWith(".jar")) {
        		//Code for loading classes from the jar
        		loadJarClasses(classes[i]);
        		continue;
        	}
        	
        	// strip the "/modules/" prefix and the ".class" suffix
        	classes[i] = classes[i].substring(9, classes[i].length() - 6);
        	Class classToLoad = Class.forName("modules." + classes[i]);
          loadClassInstance(classToLoad);
          LogInfo("");
        }
        catch (Exception exc)
        {
          LogInfo("Error creating class object: " + exc.toString());
        }
      }
  }

  /**
   * Verfiies that a given class implements TheThingModule
   * @param classToCheck The class to check.
   * @return True if the class is an implementation of TheThingModule.
   */
  private boolean classImplementsTheThingModule(Class classToCheck)
  {
    Class[] declared = classToCheck.getInterfaces();

    for (int i = 0; i < declared.length; i++)
    {
      if (declared[i].getName().equals("org.dorretra.thing.model.TheThingModule"))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates an instance of the passed in class.
   * If the given class implements TheThingModule, then the TheThingModule object
   * is stored in a HashMap under its associated element name: 
   * hashmap.put(elementname, modules).
   * @param classToLoad The class to load.
   * @return True if the module was stored.
   */
  private boolean loadClassInstance(Class classToLoad)
  {
    try
    {
      TheThingModule mod;
      if(! classImplementsTheThingModule(classToLoad)) {
    	  return false;
      }
      
      LogInfo("Creating new TheThingModule instance for: "
        + classToLoad.getName());
      mod = (TheThingModule) classToLoad.newInstance();
      LogInfo("New TheThingModule object created");
      if (modules.containsKey(mod.getAssociatedElementName().toLowerCase()))
      {
        
        TheThingModule associatedMod = modules.get(mod.getAssociatedElementName().toLowerCase());
        LogInfo("The tag <" + mod.getAssociatedElementName() + "> is defined in "
          + "the classes: ");
        LogInfo(classToLoad.getName() + " and "
          + associatedMod.getClass().getName());
        LogInfo(associatedMod.getClass().getName() + " will be used");
        return false; 
      
      }
    modules.put(mod.getAssociatedElementName().toLowerCase(), mod);
      LogInfo("Module successfully stored in HashMap");
      return true;
    }
    catch (Exception exc)
    {
      LogInfo("Error loading module: " + exc.toString());
      return false;
    }

  }
      
  private void loadJarClasses(String jarFileName) {
	  try {
		  URL url = getClass().getResource(jarFileName);
		  URLClassLoader classLoader = getURLClassLoader(url);
		  File jarFile = new File(url.toURI());
	    JarInputStream jarStream = new JarInputStream(new FileInputStream(jarFile));
	    JarEntry entry;
	    entry = jarStream.getNextJarEntry();
	    while(entry != null) 
		{
	    	if(entry.getName().endsWith(".jar")) {
        		//Code for loading classes from the jar
        		loadJarClasses(entry.getName());
        	}
	    	
			if(!entry.getName().endsWith(".class")) {
				entry = jarStream.getNextJarEntry();
				continue;
			}
			String className = entry.getName().substring(0, entry.getName().length() - 6).replace('/', '.');
			Class loadedClass = classLoader.loadClass(className);
			loadClassInstance(loadedClass);
			entry = jarStream.getNextJarEntry();
		}
	    jarStream.close();
	  } catch (Exception exc) {
		  LogInfo("Error while processing jar: " + exc.toString());
	  }
  }
  
  private URLClassLoader getURLClassLoader(URL jarURL) {
	  return new URLClassLoader(new URL[]{jarURL}, getClass().getClassLoader());
  }
  	
  /**
   * Gets the contents (the intermediate xml file) of the StringWriter.
   * @return The contents of the StringWriter
   */
  public String toString()
  {
    return xmlSw.toString();
  }


  private void LogInfo(String text) {
	  try {
		  if (this.outputLogInfo) {
      writer.write(text + "<BR>");
	    }
	  }catch (IOException e) {}
	  outputText = outputText + text + "<BR>";
  }
  
  private void LogMessage(String text) {
	  try {
   	    writer.write(text + "<BR>");

	   }catch (IOException e) {}
	  outputText = outputText + text + "<BR>";

  }
  
  public void verifyDtd(File thisQuizFile, boolean XML) {
	  try {
		  validDtd = true;
		  if(XML) {
			  writer.write("<u>DTD info (initial XML)</u><br><br>");
		  }
		  else {
			  writer.write("<u>DTD info (TTIML)</u><br><br>");
		  }
		  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		  factory.setValidating(true);
		  // external entities in uploaded files are not resolved
		  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  DocumentBuilder builder  = factory.newDocumentBuilder();
		  MyErrorHandler handler = new MyErrorHandler();
		  // Set an ErrorHandler before parsing
		  builder.setErrorHandler(handler);
		  // Parse the quiz
		  builder.parse(thisQuizFile);
		  if(validDtd) {
			  if(XML) {
				  writer.write("<strong>" + "XML file successfully validated against DTD!" + "</strong><br><br>");
			  }
			  else {
			  writer.write("<strong>" + "TTIML successfully validated against DTD!" + "</strong><br><br>");
			  }
		  }
	}
        
	catch (ParserConfigurationException e)
	{
		LogInfo(e.toString());		
	}
	catch (SAXException e)
	{
		LogInfo(e.toString());		
	}
	catch (IOException e)
	{
		LogInfo(e.toString());		
	}
  }

  	
	class MyErrorHandler implements ErrorHandler {
	   
	    public void warning(SAXParseException e) throws SAXException { 
	      try {
	        writer.write("<strong>Warning: </strong><br>");
	      }catch(IOException ex) {}
	      printInfo(e); 
	    }
	   
	    public void error(SAXParseException e) throws SAXException { 
	      try {
		        writer.write("<strong>Error: </strong><br>");
		      }catch(IOException ex) {}
		      printInfo(e); 
	    }
	   
	    public void fatalError(SAXParseException e) throws SAXException { 
	      try {
		        writer.write("<strong>Fatal error: </strong><br>");
		      }catch(IOException ex) {}
		      printInfo(e); 
	    }
	   
	    private void printInfo(SAXParseException e) {
	      try {
	        validDtd = false;
	    	writer.write("   Public ID: "+e.getPublicId()+"<br>");
	        writer.write("   System ID: "+e.getSystemId()+"<br>");
	        writer.write("   Line number: "+e.getLineNumber()+"<br>");
	        writer.write("   Column number: "+e.getColumnNumber()+"<br>");
	        writer.write("   Message: "+e.getMessage()+"<br><br>");
	      }catch(IOException ex) {}
	    }
	   
	  }

  
}
