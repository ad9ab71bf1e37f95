/*
 * Turns an XML resource, found by the context class loader under a shared and settable base path,
 * into an Nmm. createNmm resolves the name against basePath, rejects any name not ending in
 * ".xml", and passes the open stream to createBuiltInNmm. That method parses the stream with a DOM
 * builder and hands the root element to BuiltInNmmParser. External entities whose system id
 * contains "common" are read from the same base path. Parse and build failures reach the caller as
 * NmmOperationException, with an error code chosen by the kind of failure.
 */
package com.valtarex.genericPduPlugin.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class NmmFactory
{
    private static final String TRACE_CONTEXT = "NmmFactory";
    private static final String CNAME = "NmmFactory";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");
    
    /**
     * Static and shared by all callers; setBasePath changes it, and it is read both when opening a
     * file and when resolving entities. It is joined to names by plain concatenation, so "mibs/" +
     * "a.xml" gives "mibs/a.xml", while "mibs" would give "mibsa.xml".
     */
    protected static String basePath="mibs/";

    private NmmFactory() {
    }

    public static void setBasePath( String path ) {
        basePath = path;
    }
    
    public static Nmm createNmm(String filename)
        throws NmmOperationException {

        Nmm nmm = null;

        // getResource only checks that the resource exists; the file is then opened again by
        // getResourceAsStream below.
        URL url = Thread.currentThread().getContextClassLoader().getResource( basePath + filename );
        // The existence check runs before the extension check, so a missing "a.txt" is reported as
        // "No such resource" rather than as a bad file type.
        if( url == null ) {
            throw new NmmOperationException( "No such resource: " + filename );
        }

        // Only ".xml" names are accepted; the stream opened here is not used for other names.
        try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream( basePath + filename)) {
            if (filename.endsWith(".xml")) {
                // The full path is passed only for log messages; parsing reads from the stream.
                nmm = createBuiltInNmm(basePath + filename, is);
            } else {
                Trace.logError(TRACE_CONTEXT, "Invalid file " + basePath + filename);
                M_LOGGER.log(Level.SEVERE,"(" + CNAME + ".createNmm): " + "Unrecognized file type for file " + basePath + filename);
                // Thrown with no message and the default error code 100.
                throw new NmmOperationException();
            }
        }
        catch (IOException ioe) {
            // only closing the stream throws this, and a failed close changes nothing here
        }
        
        // Holds the parsed Nmm, because every failure in createBuiltInNmm throws instead of
        // returning.
        return nmm;
    }

    // -------------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------------

    private static Nmm createBuiltInNmm(String filename, InputStream is)
        throws NmmOperationException
    {
        Trace.logInfo( TRACE_CONTEXT, "Creating built-in Nmm from " + filename );
        M_LOGGER.log(Level.INFO, filename + " (" + CNAME + ".createBuiltInNmm): " + "Creating built-in Nmm");
        Nmm nmm = null;

        try {
            // Use a DOM Document Builder to parse the XML file
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // A new factory and builder are made on each call, so no parser state carries over
            // between files.
            DocumentBuilder db = dbf.newDocumentBuilder();

            // Load external entities whose system id contains "common" from the classpath under basePath
            db.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Keeps everything from the first "common" on, so the system id
                    // "file:/x/common/defs.ent" loads basePath + "common/defs.ent".
                    int idx = systemId.indexOf( "common" );
                    if( idx < 0 ) {
                        // Returning null from an EntityResolver lets the parser open the system id
                        // in its default way.
                        return null;
                    } else {
                        String suffix = systemId.substring( idx );
                        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(basePath+suffix);
                        // A missing classpath resource also falls back to the parser's default
                        // resolution.
                        if( is != null )
                            return new InputSource(is);
                        else
                            return null;
                    }
                }
            });

            db.setErrorHandler( new ErrorHandler()
            {
                public void fatalError(SAXParseException exception) throws SAXException {
                }

                // Recoverable errors are rethrown, so they abort the parse and reach the
                // SAXException handler below with code 107.
                public void error(SAXParseException e) throws SAXParseException { 
                   throw e; 
                }

                // Warnings are only logged, and parsing continues.
                public void warning(SAXParseException err) throws SAXParseException {
                    Trace.logError(TRACE_CONTEXT + ":createBuiltinNmm", "** Warning, line "
                            + err.getLineNumber() + ", uri " + err.getSystemId());
                    Trace.logError(TRACE_CONTEXT + ":createBuiltinNmm", "   " + err.getMessage());
                }
            });

            Document doc = db.parse(new InputSource(is));

            // The parser both checks the root tag and fills the Nmm; getNmm only returns it.
            nmm = (new BuiltInNmmParser(doc.getDocumentElement())).getNmm();
            // The Nmm is logged through its toString, which prints its unique id as "Unique
            // ID[...]".
            M_LOGGER.log(Level.INFO, nmm + " (" + CNAME + ".createBuiltInNmm): " + "Successfully created Nmm");
        }
        catch (ExceptionConstructorFailed ecf) {
            Trace.logError(TRACE_CONTEXT, "Failed to construct BuiltInNmmParser for " + filename + " " + ecf.getMessage() );
            M_LOGGER.log(Level.SEVERE, filename + " (" + CNAME + ".createBuiltInNmm): " + "Failed to construct BuiltInNmmParser " + ecf.getMessage());
            NmmOperationException noe = new NmmOperationException(ecf);
            // Code 107 covers parser construction, parser configuration, SAX and other failures,
            // and 109 is used only for IOException.
            noe.setErrorCode(107);
            throw noe;
        }
        catch (IOException ioe) {
            Trace.logError(TRACE_CONTEXT, "An IO error occurred on the file " + filename + " " + ioe.getMessage() );
            M_LOGGER.log(Level.SEVERE, filename + " (" + CNAME + ".createBuiltInNmm): " + "IOException " + ioe.getMessage());
            NmmOperationException noe = new NmmOperationException(ioe);
            noe.setErrorCode(109);
            throw noe;
        }
        catch (ParserConfigurationException pce) {
            Trace.logError(TRACE_CONTEXT, "A parser configuration error occurred on the file " + filename + " " + pce.getMessage() );
            M_LOGGER.log(Level.SEVERE, filename + " (" + CNAME + ".createBuiltInNmm): " + "ParserConfigurationException " + pce.getMessage());
            NmmOperationException noe = new NmmOperationException(pce);
            noe.setErrorCode(107);
            throw noe;
        }
        catch (SAXException saxe) {
            Trace.logError(TRACE_CONTEXT, "A SAX error occurred on the file " + filename + " " + saxe.getMessage() );
            M_LOGGER.log(Level.SEVERE, filename + " (" + CNAME + ".createBuiltInNmm): " + "SAXException " + saxe.getMessage());
            // Only SAXParseException carries a location, so the line, column and id details are
            // logged just for it.
            if (saxe instanceof SAXParseException)
            {
                SAXParseException saxPe = (SAXParseException)saxe;
                String szDetailedParseError = "Parse error details - Line number: " + saxPe.getLineNumber() +
                        " Column number: " + saxPe.getColumnNumber() + " Public ID: " + saxPe.getPublicId() +
                        " System ID: " + saxPe.getSystemId();
                Trace.logError(TRACE_CONTEXT, "Parse error details -" + szDetailedParseError);
                M_LOGGER.log(Level.SEVERE, filename + " (" + CNAME + ".createBuiltInNmm): " + szDetailedParseError);
            }
            NmmOperationException noe = new NmmOperationException(saxe);
            noe.setErrorCode(107);
            throw noe;
        } 
        catch (Exception ex) {
            // Catches anything not handled above, such as runtime exceptions thrown by feature
            // classes, wraps it with code 107 and writes it only to the trace log.
            Trace.logError(TRACE_CONTEXT, "Unknown exception " + filename + " " + ex.getMessage() );
            NmmOperationException noe = new NmmOperationException(ex);
            noe.setErrorCode(107);
            throw noe;
        }
        
        return nmm;
    }

    public static boolean isPrimaryNmm(Nmm nmm, String szUnitType) {
        // Returns false for every argument.
        return false;
    }

}
