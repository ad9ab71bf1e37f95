/*
 * Builds an Nmm from a DOM element whose tag must be nmm. The constructor checks that root tag,
 * then parseNmmElement walks its element children. An ids child goes through parseIdsElement and
 * parseIdElement, which add each text child as an id under the element's type attribute. A
 * features child goes through parseFeaturesElement and parseFeatureElement, which load, check,
 * initialize and register one implementation class per feature. Any unknown tag or bad attribute
 * raises ExceptionRequestFailed, which the constructor turns into ExceptionConstructorFailed, so a
 * caller either gets a parser whose getNmm holds the parsed Nmm or gets no parser.
 */
package com.valtarex.genericPduPlugin.services;

import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class BuiltInNmmParser
{
    public static final String BUILTIN_NMM_DOMAIN_NAME = "builtin.valtarex.com";
    
    private static final String TRACE_CONTEXT = "BuiltInNmmParser";
    /**
     * MessageFormat pattern where {0} is replaced by the feature name to give the fully qualified
     * name of the interface that the feature's class must implement.
     */
    private static final String FEATURE_INTERFACE_NAME_FMT = "com.valtarex.genericPduPlugin.nmms.interfaces.{0}FeatureInterface";
    /**
     * Created at the start of the constructor and filled in place by every parse method; getNmm
     * hands out this same object.
     */
    private Nmm m_nmm;

    public BuiltInNmmParser(Element eRootElem) throws ExceptionConstructorFailed
    {
        String szTagName = eRootElem.getTagName();

        // Only the root tag is checked here, and String.equals makes the comparison
        // case-sensitive.
        if (!szTagName.equals("nmm"))
        {
            Trace.logError(TRACE_CONTEXT, "Expected Tag: nmm Found Tag: " + szTagName);
            throw new ExceptionConstructorFailed();
        }

        try
        {
            // Must exist before parsing starts, because parseIdElement and parseFeatureElement
            // write into it and each feature's init receives it.
            m_nmm = new Nmm();
            parseNmmElement(eRootElem);
            // If no dsview id was parsed, getId returns null and string concatenation turns the
            // unique id into "null|" followed by the domain.
            String szId = m_nmm.getId(Nmm.ID_TYPE_DSVIEW);
            // The unique id is the dsview id, a '|' and the built-in domain, e.g.
            // "px2|builtin.valtarex.com"; Nmm.hashCode and toString depend on it.
            m_nmm.addId(Nmm.ID_TYPE_UNIQUE_ID, (szId + '|' + BUILTIN_NMM_DOMAIN_NAME));
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError(TRACE_CONTEXT, "Could not create Nmm object due to a parsing error of the nmm root element", erf);
            throw new ExceptionConstructorFailed(erf);
        }
    }

    public Nmm getNmm()
    {
        return m_nmm;
    }

    private void parseNmmElement(Element elem) throws ExceptionRequestFailed
    {
        NodeList nodeList = elem.getChildNodes();

        // Non-element children such as whitespace text and comments are skipped, so only element
        // tags are checked.
        for (int n = 0; n < nodeList.getLength(); n++)
        {
            Node node = nodeList.item(n);
            if (node instanceof Element)
            {
                Element elem2 = (Element)node;
                String szTagName = elem2.getTagName();
                if (szTagName.equals("ids"))
                {
                    parseIdsElement(elem2);
                }
                else if (szTagName.equals("features"))
                {
                    parseFeaturesElement(elem2);
                }
                else
                {
                    // Any tag other than ids or features aborts the whole parse.
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("nmm element");
                }
            }
        }
    }

    private void parseIdsElement(Element elem) throws ExceptionRequestFailed
    {
        NodeList nodeList = elem.getChildNodes();

        for (int n = 0; n < nodeList.getLength(); n++)
        {
            Node node = nodeList.item(n);
            if (node instanceof Element)
            {
                Element elem2 = (Element)node;
                // Children of ids are passed on whatever their tag name is; only their type
                // attribute is checked.
                parseIdElement(elem2);
            }
        }
    }

    private void parseFeaturesElement(Element elem) throws ExceptionRequestFailed
    {
        NodeList nodeList = elem.getChildNodes();

        for (int n = 0; n < nodeList.getLength(); n++)
        {
            Node node = nodeList.item(n);
            if (node instanceof Element)
            {
                Element elem2 = (Element)node;
                String szTagName = elem2.getTagName();
                if (szTagName.equals("feature"))
                {
                    // Features are loaded in document order, and the first failure stops the
                    // parse, which then makes the constructor fail.
                    parseFeatureElement(elem2);
                }
                else
                {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("nmm element");
                }
            }
        }
    }

    private void parseFeatureElement(Element elem) throws ExceptionRequestFailed
    {
        // DOM getAttribute returns an empty string for an absent attribute, and the length check
        // below rejects it.
        String szFeatureName = elem.getAttribute("name");
        
        // Pattern.matches must match the whole name, so ".*\\s.*" rejects a name with whitespace
        // anywhere, such as "Power Control".
        if (szFeatureName.length() == 0 || Pattern.matches(".*\\s.*", szFeatureName))
        {
            Trace.logError(TRACE_CONTEXT, "A feature tag was found but its feature attribute name was not specified or has whitespace.");
            throw new ExceptionRequestFailed("feature name attribute");
        }
        
        String szFeatImplemClass = elem.getAttribute("class");
        try
        {
            Object[] aoArguments = { szFeatureName };
            // For a name "Power" this yields
            // com.valtarex.genericPduPlugin.nmms.interfaces.PowerFeatureInterface.
            String szFeatureInterface = MessageFormat.format(FEATURE_INTERFACE_NAME_FMT, aoArguments);
            Class featureInterface = Class.forName(szFeatureInterface);
            // newInstance calls the class's no-argument constructor; a missing or inaccessible
            // constructor, or an abstract class, ends in one of the exceptions caught below.
            Object object = Class.forName(szFeatImplemClass).newInstance();
            // Two type checks apply: the class must implement both the interface named after the
            // feature and the common FeatureInterface.
            if (!featureInterface.isInstance(object))
            {
                Trace.logError(TRACE_CONTEXT, "Feature implementation class not of type " + szFeatureInterface);
                throw new ExceptionRequestFailed("feature interface implementation");
            }
            if (!(object instanceof FeatureInterface))
            {
                Trace.logError(TRACE_CONTEXT, "Feature implementation class not of type FeatureInterface.");
                throw new ExceptionRequestFailed("feature interface implementation");
            }
            FeatureInterface featureImplementation = (FeatureInterface)object;
            // init gets the Nmm under construction and this feature element; the Nmm's unique id
            // has not been added yet at this point.
            featureImplementation.init(getNmm(), elem);
            // A repeated feature name replaces the earlier implementation, because Nmm stores
            // features in a HashMap keyed by name.
            getNmm().addFeatureInterface(szFeatureName, featureImplementation);
        }
        catch (ClassNotFoundException cnfException)
        {
            // All three reflection failures become the same ExceptionRequestFailed, and the cause
            // is only logged.
            Trace.logError(TRACE_CONTEXT, "Invalid Feature Class", cnfException);
            throw new ExceptionRequestFailed("feature interface implementation");
        }
        catch (IllegalAccessException iaException)
        {
            Trace.logError(TRACE_CONTEXT, "Incorrect constructor access", iaException);
            throw new ExceptionRequestFailed("feature interface implementation");
        }
        catch (InstantiationException instException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to instantiate", instException);
            throw new ExceptionRequestFailed("feature interface implementation");
        }
    }

    private void parseIdElement(Element elem) throws ExceptionRequestFailed
    {
        String szIdType = elem.getAttribute("type");
        
        // Applies the same rule as feature names: the type must be present and must contain no
        // whitespace.
        if (szIdType.length() == 0 || Pattern.matches(".*\\s.*", szIdType))
        {
            Trace.logError(TRACE_CONTEXT, "An Id element was found but its type attribute name was not specified or has whitespace.");
            throw new ExceptionRequestFailed("type attribute");
        }
    
        NodeList nodeList = elem.getChildNodes();
        for (int n = 0; n < nodeList.getLength(); n++)
        {
            Node node = nodeList.item(n);
            // Each text child, including CDATA sections, is added exactly as written with no
            // trimming, so "<id type=\"snmp\"> x </id>" stores " x "; an element with no text adds
            // nothing, and its type never appears in the Nmm.
            if (node instanceof Text)
            {
                String szId = ((Text)node).getData();
                // Nmm keeps the ids of each type in a LinkedHashSet, so duplicates are dropped and
                // document order is kept, which makes getId return the first id listed.
                m_nmm.addId(szIdType, szId);
            }
        }
    }

}
