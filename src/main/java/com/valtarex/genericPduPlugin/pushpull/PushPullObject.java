package com.valtarex.genericPduPlugin.pushpull;

import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

/**
 * PushPullObject is a base class for all pushable / pullable objects to/from the PDU.
 * To inherit this class one must implement push and pull method to push/pull from PDU device.
 */
public abstract class PushPullObject
{
    /**
     * Default constructor..
     */
    public PushPullObject()
    {
    }

    /**
     * Constructor. Base object is categorized. The category for PDU is  "avctCategoryUps" 
     * and for outlet "avctCategoryTargetDevice".
     *
     * @param cUnit    the cunit associated with this object 
     * @param name     the object name
     * @param category the category 
     */
    public PushPullObject( Unit cUnit, String name, String category )
    {
        // Fields are stored as given with no null check; a null category makes isPdu and isOultet
        // throw NullPointerException.
        m_name = name;
        m_catType = category;
        m_cUnit = cUnit;
    }

    /**
     * Get name.
     *
     * @return object name
     */
    public String getName()
    {
        // Null when the default constructor was used, since m_name is never assigned there.
        return m_name;
    }

    /**
     * Get category type..
     *
     * @return the category type
     */
    public String getCategoryType()
    {
        // Null after the default constructor, while isPdu and isOultet dereference this field
        // without a check.
        return m_catType;
    }

    /**
     * Check category.  Returns true if "avctCategoryUps"
     *
     * @return PDU ?
     */
    public boolean isPdu()
    {
        // Category comparison is exact and case-sensitive, so only the literal "avctCategoryUps"
        // counts as a PDU.
        return  m_catType.equals("avctCategoryUps");
    }

    /**
     * Check category. Returns true if "avctCategoryTargetDevice".
     *
     * @return outlet ?
     */
    public boolean isOultet()
    {
        // A category that is neither literal makes both isPdu and isOultet return false.
        return  m_catType.equals("avctCategoryTargetDevice");
    }

    /**
     * This method MUST BE OVERRIDDEN by derived class, it simply asks derived class to
     * push the object to the pdu.
     *
     * @param conn the connection
     * @throws NmmOperationException if operation did not succeed.
     */
    public abstract void pushName( PluginSnmpConnection conn ) throws NmmOperationException;

    /**
     * This method MUST BE OVERRIDDEN by derived class, it simply asks derived class to
     * pull the object from the pdu.
     *
     * @param conn the connection.
     * @return the name
     * @throws NmmOperationException if operation did not succeed.
     */
    public abstract String pullName( PluginSnmpConnection conn ) throws NmmOperationException;

    /**
     * the pdu name. e.g Cpdu1
     */
    protected String m_name = null;
    /**
     * the category
     */
    protected String m_catType = null;
    /**
     * an index can be associated with the object, e.g it can be a resource index for PDU or
     * outlet index for outlet config.
     */
    protected String m_index = null;
    /**
     * The Cunit the object is associatd with.
     */
    protected Unit m_cUnit = null;

}
