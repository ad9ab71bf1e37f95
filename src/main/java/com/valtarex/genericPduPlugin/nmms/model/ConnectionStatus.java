/*
 * Holds the state of one connection: its port, connection ID, type, an integer power status and an
 * optional target unit status, each with a plain getter and setter. The power status is stored as
 * given and only turned into text by getPowerStatusString, so NOT_APPLICABLE, POWER_UNKNOWN or any
 * out-of-range number reads as "avctUnknown". The nested SessionInfo pairs a session type with a
 * session status, both fixed at construction.
 */
package com.valtarex.genericPduPlugin.nmms.model;

public class ConnectionStatus
{
   private static final String TRACE_CONTEXT = "ConnectionStatus";
   
   private UnitStatus m_targetStatus = null; // can be null
   /**
    * With the no-argument constructor the connection ID starts as an empty string, while type and
    * port start as null.
    */
   private String     m_connectionID = "";
   /**
    * Left unset, this defaults to 0, which equals NOT_APPLICABLE.
    */
   private int        m_nPowerStatus;
   private String     m_connectionType = null;
   private String     m_port = null;
   
   // power status values, reported as strings by getPowerStatusString()
   public static final int NOT_APPLICABLE = 0;
   public static final int POWER_UNKNOWN  = 1;
   public static final int POWER_ON       = 2;
   public static final int POWER_OFF      = 3;
   public static final int POWER_LOCKED_ON  = 4;
   public static final int POWER_LOCKED_OFF = 5;
   
   public ConnectionStatus()
   {
	   
   }
   
   public ConnectionStatus(String port, String connID, String type, int nPowerStatus, UnitStatus targetStatus)
   {
      m_connectionID = connID;
      m_targetStatus = targetStatus;
      m_port = port;
      m_connectionType = type; 
      // setPowerStatus stores any int without a range check, so a value such as 7 is kept and
      // later reported as "avctUnknown".
      setPowerStatus(nPowerStatus);
   }

   public void setConnectionID(String connID)
   {
      m_connectionID = connID;
   }
   
   public String getConnectionID()
   {
      return m_connectionID;
   }

   public void setTargetStatus(UnitStatus targetStatus)
   {
      m_targetStatus = targetStatus;
   }
   
   public UnitStatus getTargetStatus()
   {
      return m_targetStatus;
   }
   
   public String getConnectionType()
   {
      return m_connectionType;
   }
   
   public void setConnectionType(String type)
   {
      m_connectionType = type;
   }
   
   public String getPort()
   {
      return m_port;
   }   
   
   public void setPort(String port)
   {
      m_port = port;
   }
   
   public int getPowerStatus()
   {
      return m_nPowerStatus;
   }
   
   // maps the power status to its avct status string; anything else is unknown
   public String getPowerStatusString()
   {
	   String sPwrStatus = "avctUnknown";	   		
	   
	   switch (m_nPowerStatus)
	   {
	   case POWER_ON:
		sPwrStatus = "avctOn";
		break;
	   case POWER_OFF:
		sPwrStatus = "avctOff";
		break;
	   case POWER_LOCKED_ON:
		sPwrStatus = "avctLockedOn";
		break;
	   case POWER_LOCKED_OFF:
		sPwrStatus = "avctLockedOff";
		break;
	   default:
		   sPwrStatus = "avctUnknown";		
		   break;
	   }	   
	   
	   return sPwrStatus;
   }
   
   public void setPowerStatus(int nPowerStatus)
   {
      m_nPowerStatus = nPowerStatus;
   }
   
   @Override
   public String toString()
   {
      // Prints the raw power number rather than the avct string, for example Power[2] for
      // POWER_ON, and leaves out port, type and target.
      return "ConnectionStatus:" + "ConnectionID[" + m_connectionID + "]Power[" + getPowerStatus() + "]";
   }
   
   /**
    * As a static nested class it holds no reference to a ConnectionStatus, and with no setters its
    * two values cannot change after construction.
    */
   public static class SessionInfo
   {
      private int m_nSessionType;
      private int m_nSessionStatus;
      
      public SessionInfo(int nSessionType, int nSessionStatus)
      {
         m_nSessionType = nSessionType;
         m_nSessionStatus = nSessionStatus;
      }
      
      public int getType()
      {
         return m_nSessionType;
      }
      
      public int getStatus()
      {
         return m_nSessionStatus;
      }      
   }
}
