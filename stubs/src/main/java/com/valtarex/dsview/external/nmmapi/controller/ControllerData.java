// Stand-in for the DSView management server's screen API: plain holders the host fills.
package com.valtarex.dsview.external.nmmapi.controller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the host hands a controller: deck, card and form ids, the deck's form (its cards show
 * parts of it), errors per property, the controller and target entity maps, the selected target
 * resources and aux data.
 */
public class ControllerData
{
    private final String m_szDeckId;
    private String m_szCardId;
    private String m_szFormId;
    private String m_szNextCardId;
    private final FormData m_form;
    private final Map<String, List<String>> m_errors = new LinkedHashMap<String, List<String>>();
    private Map m_controllerEntityMap = new HashMap();
    private Map m_targetEntityMap = new HashMap();
    private List m_targetResourceList = new ArrayList();
    private final Map m_auxDataMap = new HashMap();
    private final Map<String, Collection> m_cardProperties = new HashMap<String, Collection>();

    public ControllerData(String szDeckId, String szCardId, String szFormId, FormData form)
    {
        m_szDeckId = szDeckId;
        m_szCardId = szCardId;
        m_szFormId = szFormId;
        m_form = form;
    }

    public String getDeckId()
    {
        return m_szDeckId;
    }

    public String getCardId()
    {
        return m_szCardId;
    }

    public void setCardId(String szCardId)
    {
        m_szCardId = szCardId;
    }

    public String getFormId()
    {
        return m_szFormId;
    }

    public FormData getDeckForm()
    {
        return m_form;
    }

    public FormData getCardForm()
    {
        return m_form;
    }

    /**
     * The card the deck's definition names after the current one.
     */
    public void setNextCardId(String szNextCardId)
    {
        m_szNextCardId = szNextCardId;
    }

    public void performDefaultCardTransition()
    {
        m_szCardId = m_szNextCardId;
    }

    /**
     * Names the properties a card shows; a card not named shows them all.
     */
    public void setCardProperties(String szCardId, Collection names)
    {
        m_cardProperties.put(szCardId, names);
    }

    /**
     * Flags every required property of the current card that has no value.
     */
    public void performDefaultCardValidation()
    {
        for (Object o : m_cardProperties.getOrDefault(m_szCardId, m_form.getPropertyNames())) {
            String szName = (String) o;
            String szValue = m_form.getPropertyValue(szName);
            if (m_form.isRequired(szName) && (szValue == null || szValue.length() == 0)) {
                addError(szName, "required");
            }
        }
    }

    public void addError(String szProperty, String szMessage)
    {
        List<String> errors = m_errors.get(szProperty);
        if (errors == null) {
            errors = new ArrayList<String>();
            m_errors.put(szProperty, errors);
        }
        errors.add(szMessage);
    }

    public void removeError(String szProperty, String szMessage)
    {
        List<String> errors = m_errors.get(szProperty);
        if (errors != null) {
            errors.remove(szMessage);
        }
    }

    /**
     * A copy, so a caller may remove errors while walking it.
     */
    public List<String> getErrors(String szProperty)
    {
        List<String> errors = m_errors.get(szProperty);
        return errors == null ? new ArrayList<String>() : new ArrayList<String>(errors);
    }

    public int getErrorCount()
    {
        int n = 0;
        for (List<String> errors : m_errors.values()) {
            n += errors.size();
        }
        return n;
    }

    public Map getControllerEntityMap()
    {
        return m_controllerEntityMap;
    }

    public void setControllerEntityMap(Map map)
    {
        m_controllerEntityMap = map;
    }

    public Map getTargetEntityMap()
    {
        return m_targetEntityMap;
    }

    public void setTargetEntityMap(Map map)
    {
        m_targetEntityMap = map;
    }

    public List getTargetResourceList()
    {
        return m_targetResourceList;
    }

    public void setTargetResourceList(List list)
    {
        m_targetResourceList = list;
    }

    public Map getAuxDataMap()
    {
        return m_auxDataMap;
    }
}
