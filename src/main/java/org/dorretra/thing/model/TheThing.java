package org.dorretra.thing.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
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
 * The core framework class of TheThing.
 * All of the behind the scenes activity happens here.  This class provides the
 * ability to parse the incoming XML and transforms it with the appropriate
 * XSL stylesheet.  The class will also evoke appropriate classes for handling
 * parsing of the XML file.  Instances of TheThing will automatically load classes
 * in the "classes/modules" directory that implement the TheThingModule interface.
 * If a new module needs to be loaded, put it in the classes/modules directory.
 */
public class TheThing {
	private boolean outputLogInfo = false;
	
	/** The URL representing the XML input file. */
	private String urlString;
	
	/** The XML input file. */
	private String xmlInputFile;
	
	/** The XSL input file. */
	private String xslInputFile;
	
	/** The document object modelXML parser. */
	private Document document;
	
	/** Writes XML output to a string buffer in memory. */
	private StringWriter xmlSw;
	
	/** Prints XML output to the XML string buffer. */
	private PrintWriter xmlOutput;
	
	/** Maps xml elements to unique implementations of the TheThingModule interface. */
	private HashMap<String, TheThingModule> modules;
	
	/** The seed used to perform random number generation in each TheThingModule. */
	private String seed;
	
	/** The name of the XSL file to be applied. */
	private String xslFile;
	
	/** The full path to the directory that hosts the thing */
	private String dirPath;
	
	/** Final destination of the transformation process. Closed by the client. */
	private PrintWriter pw;
	
	/** Flag to check if TTIML should be published in the browser */
	private boolean ttiml;
	
	/** Flag to check if DTD validation should be executed */
	private boolean dtd;
	
	/** 
	 * Flag to keep track of validity of DTD.
	 * A value of true represents a valid DTD.
	 */
	private boolean validDtd;
	
	/**
	 * Creates the XML and IML strings, performs DTD checks,
	 * and initiates the application of the stylesheet.
	 *  
	 * @param urlString_ URL of the initial XML file
	 * @param seed_ Seed used in each module to randomize content
	 * @param xslFile_ File name of XSL
	 * @param dirPath_ Filepath of the Thing
	 * @param pw_ PrintWriter to produce output
	 * @param ttiml_ Flag to check if only the TTIML should be published
	 * @param dtd_ Flag to check if TTIML and XML files should be validated
	 * against the TTIML-specific dtd
	 */	
	public TheThing(String urlString_, String seed_, String xslFile_, String dirPath_, PrintWriter pw_, boolean ttiml_, boolean dtd_) throws TheThingException {

		// Store the configuration parameters
		urlString = urlString_;
		seed = seed_;
		xslFile = xslFile_;
		dirPath = dirPath_;
		pw = pw_;
		ttiml = ttiml_;
		dtd = dtd_;
		
		
		LogInfo("urlString: " + urlString);
		LogInfo("seed     : " + seed);
		LogInfo("xslFile  : " + xslFile);
		LogInfo("dirPath  : " + dirPath);
		LogInfo("ttiml    : " + ttiml);
		LogInfo("dtd      : " + dtd);
		
		// Append .xsl to the xslFile if the correct extension doesn't exist
		if (xslFile.lastIndexOf(".xsl") == -1) {
			xslInputFile = dirPath + "etc/formatting/" + xslFile + ".xsl";
		}
		else {
			xslInputFile = dirPath + "etc/formatting/" + xslFile;
		}
		
		// The xsl file must be located within the formatting directory.
		if (!isInFormattingDirectory(xslInputFile)) {
			LogMessage("<xsl file> " + xslFile + " is not located in the formatting directory.");
			return;
		}
		
		// If the xsl file does not exist, an error has occured and there
		// is no point in continuing.
		if (!verifyXslInputFile(xslInputFile)) {
			return;
		}

		// Initialize needed variables for entire class
		document = null;
		xmlSw = new StringWriter();
		xmlOutput = new PrintWriter(xmlSw);
		
		// verify the seed is valid and processable.
		if (!verifySeed()) {
			LogMessage("Error verifying seed");
			return;
		}
		
		// attempt to create the document object model XML parser.
		if (!createInputXmlParser()) {
			return;
		}
		
		// verify DTD only if requested
		if(dtd)
		    verifyDtd(urlString, true);
		
		// create list to hold loaded modules.
		modules = new HashMap<String, TheThingModule>();
		
		// attempt to load modules
		if (!loadModules())
			LogMessage("Unable to load modules");
		
		// construct the ThingIntermediateXML in memory
		constructIntermediateXml();
		
		// Only apply the XSLT transform if DTD validation was not requested
		if(!dtd)
		    applyStyleSheet(xmlSw, xslInputFile);
	}
	
	/**
	 * Checks that the given path resolves to a location inside the
	 * etc/formatting directory of the Thing.
	 * 
	 * @param path The path to check.
	 * @return true if the path lies within the formatting directory, false otherwise.
	 */
	private boolean isInFormattingDirectory(String path) {
		try {
			File base = new File(dirPath + "etc/formatting/").getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Applies the stylesheet to be used, transforms the file based on the
	 * stylesheet, and handles publishing the file appropriately.
	 * 
	 * @param xmlSw StringWriter containing valid xml code.
	 * @param xslInputFile The stylesheet to use in the transformation.
	 */ 
	private void applyStyleSheet(StringWriter xmlSw, String xslInputFile) throws TheThingException {
		try { 
			if (ttiml) {
				StringBuffer ttimlBuffer = xmlSw.getBuffer();
				for(int i=0; i<ttimlBuffer.length(); i++) { 
				     pw.print(ttimlBuffer.charAt(i));
				}
				pw.print("***View the source of this page to see the generated " +
				          "Thing Intermediate Markup Language***");
			}
			else {
			    String input = xmlSw.toString();
			    // The intermediate XML must be converted to a stream source to be
			    // used by the transformer.
				Source xmlSource = new StreamSource(new StringReader(input));
				Source xsltSource = new StreamSource(new File(xslInputFile));
				// Create the transformer object and transform the XML.
				TransformerFactory transFact = TransformerFactory.newInstance();
				Transformer trans = transFact.newTransformer(xsltSource);
				trans.transform(xmlSource, new StreamResult(pw));
				LogInfo("Style sheet applied successfully");
			}
		} 
		catch(Exception exc) { 
			throw new TheThingException("Error while applying xslt transform: " + exc.getMessage());
		} 
	}
	
	
	/**
	 * Launch the process of generating the Intermediate XML.
	 *
	 * @throws TheThingException
	 */
	public void constructIntermediateXml() throws TheThingException {
		constructIntermediateXmlToMemory(document, xmlOutput, seed, modules);
		LogInfo("Intermediate XML file created");
	}
	
	/**
	 * Outputs XML to a memory location rather than to a file.
	 * 
	 * @param document Document object model XML parser to use.
	 * @param xmlOutput PrintWriter to write to.
	 * @param seed Seed to use in each module.
	 * @param modules HashMap holding the set of loaded modules.
	 * @throws TheThingException
	 */
    private void constructIntermediateXmlToMemory(Document document, PrintWriter xmlOutput, String seed, HashMap<String, TheThingModule> modules) throws TheThingException {
		try {
			// Get the document's root node.
			Element root = document.getDocumentElement();
			
			// Create the random number generator for this quiz
			Random random = new Random();

			// The hexadecimal seed seeds the random number generator
			random.setSeed(
				Long.decode("0x" + seed)
			);
			
			// Collects the multiple choice key used later for scoring.
			StringBuffer mckey = new StringBuffer();
			
			// Interpret the Node
			interpretNode(root, xmlOutput, random, modules, seed, mckey);

			xmlOutput.close();
			
			
			// If DTD version, then write incoming TTIML and validate
			if(dtd) {
				String ttimlFilePath = dirPath + "/etc/ttiml/ttimlFile";
				FileWriter ttimlFileWriter = new FileWriter(ttimlFilePath);
				StringBuffer ttimlStringBuffer = xmlSw.getBuffer();
				ttimlFileWriter.write("<!DOCTYPE quiz SYSTEM \"ttiml.dtd\">");
				for(int i=0; i<ttimlStringBuffer.length(); i++) { 
				     ttimlFileWriter.write(String.valueOf(ttimlStringBuffer.charAt(i)));
				}
				ttimlFileWriter.close();
				verifyDtd(new File(ttimlFilePath), false);
			}
			
		} 
		catch (Exception exc) {
			exc.printStackTrace();
			
			// Notify of the exception.
			pw.print("An error occured while processing the XML file:" + exc.getMessage());
			exc.printStackTrace(pw);
			throw new TheThingException("The intermediate XML could not be completed.");
		}
	}

    
	/**
	 * Verifies that the file exists and ends in the .xsl extension.
	 * 
	 * @param xslInputFile The XSL file
	 * @return true if the file exists and ends in .xsl, false otherwise.
	 */
	public boolean verifyXslInputFile(String xslInputFile) {
		// verify that the xsl file exists
		if (!(new File(xslInputFile).exists()) ) {
			LogMessage("<xsl file> " + xslInputFile + " does not exist.");
			return false;
		}
		
		// verify that the xsl file ends with .xsl
		int dotIndex = xslInputFile.lastIndexOf('.');
		if (dotIndex < 0) {
			LogMessage("<xsl `file> must end with .xsl");
			return false;
		}
		String fileExtension = xslInputFile.substring(dotIndex + 1);
		if (!fileExtension.equals("xsl")) {
			LogMessage("<xsl file> must end with .xsl");
			return false;
		}
		
		// All conditions OK
		return true;
	}
	
    /**
	 * Generates the XML markup for the enterseed element based on the theSeed
	 * parameter.  Four questions are generated; the answer to the first one
	 * equals the fifth character of the seed, the second equals the sixth
	 * character, etc.
	 * 
	 * @param xmlOutput Output printwriter
	 * @param theSeed Seed inputted manually by the client
	 * @param mckey The multiple choice key to be used for scoring
	 * @throws TheThingException
	 */
    private void generateXMLForEnterSeed(PrintWriter xmlOutput, String theSeed, StringBuffer mckey) 
	            throws TheThingException {
		
        // Verify it's a valid seed. If it isn't, throw an exception.
        if (!theSeed.matches("[0-9A-F]{4}[A-E]{4}"))
			throw new TheThingException("seed " + theSeed + " not compatible " +
	           "with enterSeed element; must be an 8 digit hex value, with last four " +
	           "digits chosen only from A-E");

        // Otherwise continue processing the seed
        for (int	 i = 4; i < 8; i++) {
        	xmlOutput.println("<question>\n<text>");
        	if(i==4)
        		xmlOutput.println("<p><strong>Important:</strong> To ensure your exam is " +
   	           "scored correctly, record exactly the answers given for this question, " +
   	           "and the next three.  This ensures that the correct answer key will be " +
   	           "used to score your answers.</p>");
        	xmlOutput.println("<p>Enter <strong>" + theSeed.charAt(i) + 
   	           "</strong> as the answer for this question.</p>\n" +
   	           "</text>\n</question>\n");
        	mckey.append(theSeed.charAt(i));
        }
       
	}
	
    /**
	 * Takes XML Node data and interprets it to output XML to the specified
	 * PrintWriter.
	 * 
	 * @param node Node in question.
	 * @param pw PrintWriter to use for outputting XML data.
	 * @param random Random number generator to use for generating random 
	 * questions, etc.
	 * @param modules Map of modules to rely upon for processing XML data.
	 * @param theSeed Used to verify the multiple choice
	 * @param mckey Array of answers that represents the correct multiple choice keys
	 * 
	 * @throws TheThingException
	 */
	private void interpretNode(Node node, PrintWriter pw, Random random, HashMap<String, TheThingModule> modules, String theSeed, StringBuffer mckey)
			throws TheThingException {
		switch (node.getNodeType()) {
			case Node.ELEMENT_NODE :{
				// First check if the nodeName exists in the list of modules.
				// If so, then use the appropriate module's interpretNode method.
				if(modules.containsKey(node.getNodeName().toLowerCase())) {
					TheThingModule mod = modules.get(node.getNodeName().toLowerCase());
					mod.interpretNode(node, pw, random, mckey);
					break;
				}
				// pickOneQuestion is a special case. Therefore, before printing
				// an opening tag for the current node, we must first choose
				// which question should be shown. This is simply a random level
				// integer is chosen and the corresponding question is output.
				else if (node.getNodeName().toLowerCase().equals("pickonequestion")) {
					NodeList children = node.getChildNodes();
					// First create an array that holds as many ArrayList objects as 
					// possible questions.
					ArrayList<Node> questionChildren = new ArrayList<Node>(children.getLength());
					// Loop through all child nodes, adding them to the array list.
					for (int i = 0; i < children.getLength(); i++) {
						if (children.item(i).getNodeName().toLowerCase().equals("question")) {
							questionChildren.add(children.item(i));
						}
					}
					// Randomly pick a question to interpret. Then stop processing
					// the current node (recursively return to the function call).
					if (questionChildren.isEmpty())
						return;
					int whichQuestion = random.nextInt(questionChildren.size());
					interpretNode(questionChildren.get(whichQuestion), pw, random, modules, theSeed, mckey);
					return;
				}	
				else {
					if(node.getNodeName().toLowerCase().equals("quiz"))
						pw.println("<" + node.getNodeName().replaceAll("#","") + 
							" seed=\"" + theSeed + "\">");
					else if(node.getNodeName().toLowerCase().equals("enterseed")) { 
						generateXMLForEnterSeed(pw, theSeed, mckey);
						return;
					}
					else
					    pw.println("<" + node.getNodeName().replaceAll("#","") + ">");
				}

				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					interpretNode(children.item(i), pw, random, modules, theSeed, mckey);
				}
				if(node.getNodeName().toLowerCase().equals("quiz"))
					pw.println("<mckey>" + mckey + "</mckey>");
				pw.println("</" + node.getNodeName().replaceAll("#","") + ">");
				break;
			}
			case Node.CDATA_SECTION_NODE :{
				pw.println("<![CDATA[" + node.getNodeValue() + "]]>");
				break;
			}
			case Node.TEXT_NODE :{
				pw.println(Util.escapeXml(node.getNodeValue()));
				break;
			}
			default :{
				LogInfo("New node type found. No associated code was implemented. Aborting...");
				break;
			}
		}
	}

	/**
	 * Prints the opening XML tag to the PrintWriter specified.
	 * 
	 * @param xmlOutput XML output to place the generated tag.
	 * @param filename Filename attribute of tag.
	 * @param tagName Name of the tag to print.
	 */
	public void printOpeningTag(PrintWriter xmlOutput, String filename, String tagName) {
		xmlOutput.println("<" + tagName + " filename=\"" + filename + "\">");
	}

	/**
	 * Prints the closing XML tag to the PrintWriter specified.
	 * 
	 * @param xmlOutput XML output to place the generated tag.
	 * @param tagName Name of the tag to print.
	 */
	public void printClosingTag(PrintWriter xmlOutput, String tagName) {
		xmlOutput.println("</" + tagName + ">");
	}

	/**
	 * Prints useful command-line flags to the console at runtime.
	 */
	private void printFlags() {
		LogInfo("TheThing flags:");
		LogInfo("h    - Prints all valid flags to the console.");
		LogInfo("html - Prints the resulting html output to the console (defaults if not specified");
		LogInfo("xml  - Prints the intermediate XML output to the console.");
	}

	/**
	 * Creates the XML input parser using the appropriate factory and parses
	 * the document at urlString.
	 * 
	 * @return true if the parser was created successfully, false otherwise.
	 */
	private boolean createInputXmlParser() {
		// Create the document builder.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the input document.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(urlString);
			return true;
		} catch (Exception exc) {
			LogMessage("An error occured while creating the DocumentBuilder");
			LogMessage("Exception: " + exc.toString());
			LogMessage("URL: " + urlString);
			LogMessage("<pre>");
			exc.printStackTrace(pw);
			LogMessage("</pre>");
			return false;
		}
	}

	/**
	 * Verifies the seed for validity (must be hexadecimal).
	 * 
	 * @return true if the seed is hexadecimal or if exceptions were thrown,
	 * false if the seed is empty, longer than 8 characters or contains
	 * non-hexadecimal characters.
	 */
	private boolean verifySeed() {
		for (int i = 0; i < seed.length(); i++) {
			
			// Seeds may not exceed 8 characters.
			if (seed.length() > 8) {
				try {
					pw.print(Util.escapeXml(seed) + " contains more than 8 characters.");
					return false;
				} catch (Exception e) {
					// Do nothing.
				}
			}
			
			// All seeds must be hexadecimal.
			if (seed.toUpperCase().charAt(i) != '0'
				&& seed.toUpperCase().charAt(i) != '1'
				&& seed.toUpperCase().charAt(i) != '2'
				&& seed.toUpperCase().charAt(i) != '3'
				&& seed.toUpperCase().charAt(i) != '4'
				&& seed.toUpperCase().charAt(i) != '5'
				&& seed.toUpperCase().charAt(i) != '6'
				&& seed.toUpperCase().charAt(i) != '7'
				&& seed.toUpperCase().charAt(i) != '8'
				&& seed.toUpperCase().charAt(i) != '9'
				&& seed.toUpperCase().charAt(i) != 'A'
				&& seed.toUpperCase().charAt(i) != 'B'
				&& seed.toUpperCase().charAt(i) != 'C'
				&& seed.toUpperCase().charAt(i) != 'D'
				&& seed.toUpperCase().charAt(i) != 'E'
				&& seed.toUpperCase().charAt(i) != 'F'
			) {
				try {
					LogMessage(Util.escapeXml(seed) + " contains invalid hexadecimal characters (0-9,a-f).");
					return false;
				} catch (Exception e) {
					// Do nothing.
				}
			}
		}
		
		// Seeds cannot be empty.
		if (seed.length() == 0) {
			try {
				LogMessage("Please enter an exam number");
				return false;
			} catch (Exception e) {
				// Do nothing.
			}
		}
		
		// Otherwise, perfect!
		return true;
	}

	/**
	 * Loads implementations of the TheThingModule interface into an HashMap 
	 * associating the implementation with the element used with each module.
	 * 
	 * @return true if at least one module was loaded, false otherwise.
	 */
	private boolean loadModules() {
		loadClasses();
		if (modules.size() < 1) {
			LogMessage("No modules were loaded.");
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Loads implementations of the TheThingModule interface into the modules map.
	 * Classes are loaded from the classes/modules subdirectory.
	 * 
	 */
	private void loadClasses() {
		// Open up the classes directory.
		File f = new File(dirPath + "classes/modules/");
		String[] classes = f.list();
		if (classes == null) {
			classes = new String[0];
		}
		LogInfo("Loading Modules:");
		for (int i = 0; i < classes.length; i++) {
			try {
				// Create a new TheThingModule object for the current class. The
				// "/modules/" prefix is prepended to locate the file as a resource.
				classes[i] = "/modules/" + classes[i];
				if (classes[i].toLowerCase().endsWith(".jar")) {
					loadJarClasses(classes[i]);
					continue;
				}

				// Use substring() to remove the beginning "/modules/" and trailing ".class"
				// portions.
				classes[i] = classes[i].substring(9, classes[i].length() - 6);
				Class classToLoad = Class.forName("modules." + classes[i]);
				loadClassInstance(classToLoad);
			} 
			catch (Exception exc) {
				LogMessage("Error creating class object: " + exc.toString());
			}
		}
	}
	
	/**
	 * Determines whether the class specified implements the TheThingModule 
	 * interface.
	 * 
	 * @param c Class in question.
	 * 
	 * @return true if the class implements the TheThingModule interface, false 
	 * otherwise.
	 */
	private boolean classImplementsTheThingModule(Class c) {
		Class[] declared = c.getInterfaces();
		for (int i = 0; i < declared.length; i++) {
			if (declared[i].getName().equals("org.dorretra.thing.model.TheThingModule")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Loads an instance of a top-level class, if possible.
	 * 
	 * @param c Class that is a candidate for loading.
	 * 
	 * @return true if the class is a TheThingModule and could be
	 * successfully loaded, false otherwise.
	 */
	private boolean loadClassInstance(Class c) {
		try {
			// Next check if the class implements the TheThingModule interface before
			// proceeding.
			if (!classImplementsTheThingModule(c)) {
				return false;
			}
			// Instantiate a new copy of the class and associate it with the element name
			// defined in its getAssociatedElementName() method.
			LogInfo("Creating new TheThingModule instance for: " + c.getName());
			TheThingModule mod = (TheThingModule) c.newInstance();
			LogInfo("New TheThingModule object created");
			
			// Fail-safe. XML cannot differentiate between two elements named the same
			// that are in different subtrees... therefore, we must ensure that there 
			// are not two entries for the same element. If so, the module already
			// registered is kept.
			if(modules.containsKey(mod.getAssociatedElementName().toLowerCase())) {
				TheThingModule associatedMod = modules.get(mod.getAssociatedElementName().toLowerCase());
				LogInfo("The tag <" + mod.getAssociatedElementName() + "> is defined in " +
						"the classes: ");
				LogInfo(c.getName() + " and " + associatedMod.getClass().getName());
				LogInfo(associatedMod.getClass().getName() + " will be used");
				return false;
			}
			else {
				modules.put(mod.getAssociatedElementName().toLowerCase(), mod);
				LogInfo("Module successfully stored in HashMap");
				return true;
			}
		}
		catch (Exception exc) {
			LogMessage("Error loading module: " + exc.toString());
			return false;
		}
	}
	
	/**
	 * Loads each TheThingModule class held in a jar file. Nested jar entries are
	 * recursively visited to search for TheThingModule implementations.
	 * 
	 * @param jarFileName Filename of jar in question.
	 */ 
	private void loadJarClasses(String jarFileName) {
		try {
			// Create a URLClassLoader object to load classes from the jar.
			URL url = getClass().getResource(jarFileName);
			URLClassLoader cl  = getURLClassLoader(url);
			
			// Create a jar input stream to read data from within the jar file.
			File jarFile = new File(url.toURI());
			JarInputStream jis = new JarInputStream(new FileInputStream(jarFile));
			JarEntry entry = jis.getNextJarEntry();

			// Loop through all the entries in the jar, looking for class files.
			while (entry != null) {
				
				// Visit nested jars recursively.
				if (entry.getName().endsWith(".jar")) {
					loadJarClasses(entry.getName());
				}
				
				if (!entry.getName().endsWith(".class")) {
					entry = jis.getNextJarEntry();
					continue;
				}

				// Create the class name from the filename.
				String className = entry.getName().substring(0, entry.getName().length() - 6).replace('/', '.');
				
				// Load the class from the jar file.
				Class c = cl.loadClass(className);

				// Attempt to load the new class into the
				// modules map.
				loadClassInstance(c);
				
				entry = jis.getNextJarEntry();
			}
			jis.close();
		} 
		catch (Exception exc) {
			LogMessage("Error while processing jar: " + exc.toString());
		}
	}
	
	/**
	 * Creates a URLClassLoader for the given jar.
	 * @param jarURL URL of the jar
	 * @return a class loader reading from the jar
	 */
	private URLClassLoader getURLClassLoader(URL jarURL) {
		return new URLClassLoader(new URL[] {jarURL}, getClass().getClassLoader());
	}
	
	/**
	 * Returns the generated intermediate XML as a String.
	 *
	 *@return the intermediate XML.
	 */	
	public String toString() {
		return xmlSw == null ? "" : xmlSw.toString();
	}
	
	// If the flag is set, output the text 
	private void LogInfo(String text) {
		if(outputLogInfo)
			pw.print(text);
	}
	
	private void LogMessage(String text) {
		pw.print(text);
	}

	/**
	 * Uses an XML/HTML parser to ensure that the resulting XML file is 
	 * valid and parse-able.
	 * 
	 * @param thisQuizFile File in question
	 * @param XML Flag to check if the current file is the incoming XML file. 
	 * If not, it is checking the TTIML.
	 */
	public void verifyDtd(File thisQuizFile, boolean XML) {
		try {
		    validDtd = true;
		    if(XML)
		        pw.print("DTD info (initial XML)");
		    else
		    	pw.print("<u>DTD info (TTIML)</u><br><br>");
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setValidating(true);
			// Do not resolve external entities from the document.
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder b = f.newDocumentBuilder();
			ErrorHandler h = new MyErrorHandler();
			b.setErrorHandler(h);
			b.parse(thisQuizFile);
	    	if(validDtd)
		        if(XML)
		        	pw.print("<strong>XML file successfully validated against DTD!</strong><br><br>");
		        else
		        	pw.print("<strong>TTIML successfully validated against DTD!</strong><br><br>");
		}
		catch (ParserConfigurationException e) {
			LogInfo(e.toString());
		}
		catch (SAXException e) {
			LogInfo(e.toString());
		}
		catch (IOException e) {
			LogMessage(e.toString());
		}
	}
	
	/**
	 * Uses an XML/HTML parser to ensure that the resulting XML file is 
	 * valid and parse-able.
	 * 
	 * @param thisURLString URL string to verify against the DTD
	 * @param XML Flag to check if the current file is the incoming XML file. 
	 * If not, it is checking the TTIML.
	 */
	public void verifyDtd(String thisURLString, boolean XML) {
		try {
			URL theURL = new URL(thisURLString);
			InputStream is = theURL.openStream();
		    validDtd = true;
		    if(XML)
		        pw.print("DTD info (initial XML)");
		    else
		    	pw.print("<u>DTD info (TTIML)</u><br><br>");
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setValidating(true);
			// Do not resolve external entities from the document.
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder b = f.newDocumentBuilder();
			ErrorHandler h = new MyErrorHandler();
			b.setErrorHandler(h);
			b.parse(is);
	    	if(validDtd)
		        if(XML)
		        	pw.print("<strong>XML file successfully validated against DTD!</strong><br><br>");
		        else
		        	pw.print("<strong>TTIML successfully validated against DTD!</strong><br><br>");
		}
		catch (ParserConfigurationException e) {
			LogInfo(e.toString());
		}
		catch (SAXException e) {
			LogInfo(e.toString());
		}
		catch (IOException e) {
			LogMessage(e.toString());
		}
	}

    class MyErrorHandler implements ErrorHandler { 
    	// report warnings
	    public void warning(SAXParseException e) throws SAXException {
	    	pw.print("<strong>Warning: </strong><br>");
	    	printInfo(e); 
	    } 
	    
	    // report recoverable errors
	    public void error(SAXParseException e) throws SAXException { 
		    pw.print("<strong>Error: </strong><br>"); 
		    printInfo(e); 
		}
	    
	    // All fatal errors 
	    public void fatalError(SAXParseException e) throws SAXException { 
		    pw.print("<strong>Fatal error: </strong><br>"); 
		    printInfo(e); 
	    } 
	    
	    // Method to print the error messaged to the browser
	    private void printInfo(SAXParseException e) {
	    	validDtd = false;
		    pw.print("   Public ID: "+e.getPublicId()+"<br>");  
		    pw.print("   System ID: "+e.getSystemId()+"<br>");  
		    pw.print("   Line number: "+e.getLineNumber()+"<br>");
		    pw.print("   Column number: "+e.getColumnNumber()+"<br>");
		    pw.print("   Message: "+e.getMessage()+"<br><br>");  
        } 
    }
}
