package com.valtarex.genericPduPlugin.pushpull;

import com.valtarex.genericPduPlugin.nmms.model.Unit;

/**
 * PushPullPduObject is the PDU resource configuration primitive object.
 * To inherit this class one must implement push and pull method to push/pull from PDU device.
 */
public abstract class PushPullPduObject extends PushPullObject
{
    /**
     * Constructor.
     *
     * @param cUnit the CUnit
     * @param name  the name of the object
     * @param index the index the pdu resource is associated to (outlet 1, 2, etc..)
     */
    public PushPullPduObject( Unit cUnit, String name, String index )
    {
        // The category is fixed to the PDU literal, so isPdu is always true for this type and
        // isOultet always false.
        super( cUnit, name, "avctCategoryUps" );
        m_index = index;
    }

    /**
     * Constructor.
     *
     * @param cUnit the CUnit
     * @param index the index the pdu resource is associated to (outlet 1, 2, etc..)
     */
    public PushPullPduObject( Unit cUnit, String index )
    {
        // The name is set to an empty string rather than null, so getName never returns null for
        // objects built this way.
        super( cUnit, "", "avctCategoryUps" );
        m_index = index;
    }

}
