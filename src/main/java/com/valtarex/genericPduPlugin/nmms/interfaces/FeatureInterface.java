package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.services.Nmm;

import org.w3c.dom.Element;

/**
 * A feature of an NMM, built from its feature element of the NMM file.
 */
public interface FeatureInterface
{
    /**
     * Called once, before the feature is added to the NMM.
     */
    public void init(Nmm nmm, Element featureElement);
}
