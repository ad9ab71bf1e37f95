package com.valtarex.genericPduPlugin.network;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpRequest;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Observer;

/**
 * Wraps one ThreadAsmpSession to a single appliance; callers open it with openAnonymousConnection,
 * send SNMP requests over it with asmpRequest and release it with closeAsmpSession.
 */
public class PluginAsmpConnection implements PluginNetConnection
{
    /**
     * Tracing context
     */
    public static final String TRACE_CONTEXT = "AsmpConnection";

    /**
     * C-Name
     */
    public static final String CNAME = "AsmpConnection";

    /**
     * Return codes
     */
    public static final int SUCCESS =   1;
    public static final int ERROR =     2;
    public static final int CANCELED =  3;

    /**
     * In seconds; used by the no-argument constructor and passed on as the LOGIN_TIMEOUT property.
     */
    public static final int DFLT_LOGIN_TIMEOUT = 30;


    /**
     * Internal state data
     */
    protected InetAddress m_iaApplianceIp;

    /**
     * Null both before any open and after closeAsmpSession; isConnected and asmpRequest rely on
     * that null check.
     */
    protected ThreadAsmpSession m_asmpsession;

    /**
     * The threaded opener clears this itself when its run ends, whether it succeeded, failed or
     * was cancelled.
     */
    protected ThreadCreateConnection m_tccOpenSession;

    /**
     * Used to flag a startup cancellation.
     */
    protected boolean m_bStartupCanceled;

    /**
     * Set only by ThreadCreateConnection; threads woken by its notifyAll on this object read it to
     * tell a started session from a failed one.
     */
    protected boolean m_bSslSessionStarted = false;

    /**
     * In seconds; passed to the session as its LOGIN_TIMEOUT property and, plus 5, as KEEP_ALIVE
     * in the threaded opener.
     */
    protected int m_loginTimeout = DFLT_LOGIN_TIMEOUT;


    /**
     * Default constructor
     */
    public PluginAsmpConnection()
    {}

    /**
     * Overloaded constructor, to set the login timeout
     *
     * @param loginTimeout The timeout for logins, in seconds.
     */
    public PluginAsmpConnection (int loginTimeout)
    {
        // Not range-checked; zero or negative values are passed on unchanged.
        this.m_loginTimeout = loginTimeout;
    }



    /**
     * Open a Anonymous connection - provides a simple way for the simplified interface to connect
     *
     * @param       iaApplianceIp  IP of the appliance
     */
    public void openAnonymousConnection (InetAddress iaApplianceIp)
        throws ExceptionRequestFailed, IOException
    {
        m_iaApplianceIp = iaApplianceIp;
        // Replaces any session already held without logging it out or stopping its thread, so
        // callers should close the previous one first.
        m_asmpsession = new ThreadAsmpSession(m_iaApplianceIp, false, 30000);
        
        // Properties are set before startSession so the login timeout applies to this start.
        m_asmpsession.setProperty("LOGIN_TIMEOUT", Integer.toString(this.m_loginTimeout));

        m_asmpsession.startSession();
    }

    /**
     * Open a Anonymous connection - provides a simple way for the simplified interface to connect 
     * 
     * @param iaApplianceIp IP of the appliance
     * @param nRetries the number of retries to use in case of a failing connection.
     * @param nRetryDelay the delay to use between retries on a failing connection, in milliseconds.
     */
    public void openAnonymousConnection (InetAddress iaApplianceIp, int nRetries, int nRetryDelay)
            throws ExceptionRequestFailed, IOException
    {
        m_iaApplianceIp = iaApplianceIp;
        // Same as the other overload, but the session is built with the caller's retry count and
        // retry delay in milliseconds.
        m_asmpsession = new ThreadAsmpSession(m_iaApplianceIp, false, 30000, nRetries, nRetryDelay);
        
        m_asmpsession.setProperty("LOGIN_TIMEOUT", Integer.toString(this.m_loginTimeout));
    
        m_asmpsession.startSession();
    }

    /**
     * {@inheritDoc}
     */
    public void openConnection(Map entityMap) throws ExceptionRequestFailed, IOException
    {
        // The address may be a host name or a literal IP; the lookup below can take time or throw
        // UnknownHostException.
        String szAddress = (String) entityMap.get("AvctAddress");
        if (szAddress == null) {
            Trace.logError(TRACE_CONTEXT, "IP Address not found in entity map.");
            // Thrown with no message; only the trace log says the AvctAddress entry was missing.
            throw new UnknownHostException();
        }
        // Uses the overload without a retry count or delay.
        openAnonymousConnection(InetAddress.getByName(szAddress));
    }

    /**
     * {@inheritDoc}
     */
    public void closeConnection() throws ExceptionRequestFailed
    {
        closeAsmpSession();
    }

    /**
     * {@inheritDoc}
     *
     * @return the local address of a socket connected to the unit, or "0.0.0.0"
     */
    public String getHostAddress()
    {
        try (DatagramSocket socket = new DatagramSocket()) {
            // Connecting a UDP socket sends no packet; it makes the system choose the local
            // address that routes to the unit. The port comes from the snmp.port system property,
            // default 161.
            socket.connect(m_iaApplianceIp, Integer.getInteger("snmp.port", 161));
            return socket.getLocalAddress().getHostAddress();
        }
        catch (Exception e) {
            // Also reached when no appliance address is set, since connect rejects a null address.
            Trace.logError(TRACE_CONTEXT, "Unable to find the host address", e);
            return "0.0.0.0";
        }
    }

    /*
     * Check Asmp connection
     */
    public boolean isConnected()
    {
      // True once a session object exists, even if startSession threw; this does not probe the
      // link.
      boolean status = false; 

      if(m_asmpsession != null)
         status = true;

      return status;
    }
    public void addSessionObserver(Observer obs)
    {
        // Throws NullPointerException if no session has been opened.
        m_asmpsession.addObserver (obs);
    }

    public void removeSessionObserver(Observer obs)
    {
        // Like addSessionObserver, this throws NullPointerException when no session is held.
        m_asmpsession.removeObserver (obs);
    }


    /**
     *
     * Cleanup
     */
    public void closeAsmpSession ()
    throws ExceptionRequestFailed
    {
        // Cleanup
        if (m_asmpsession != null) {
            // Logout goes before stopThread because it needs the session thread still running; if
            // logout throws, the thread is not stopped and the field stays set.
            m_asmpsession.logout ();
            m_asmpsession.stopThread ();
            // After this, asmpRequest fails with ExceptionRequestFailed and a second close does
            // nothing.
            m_asmpsession = null;
        }
    }

    public int asmpRequest(SnmpRequest rqst)
    throws ExceptionRequestFailed
    {
      // Without a session, fails with ExceptionRequestFailed instead of a NullPointerException.
      if(m_asmpsession != null)
         return m_asmpsession.snmpRequest(rqst);
      else
         throw new ExceptionRequestFailed("No ASMP Session");
    }
    public InetAddress getIpAddress()
    {
      return m_iaApplianceIp;
    }
    /**
     * Null before any open and after closeAsmpSession.
     */
    public ThreadAsmpSession getAsmpSession()
    {
      return m_asmpsession;
    }

    /**
    * Contained class to open the session from a thread -- allows testing cancelation of the startup.
    */
    class ThreadCreateConnection extends Thread
    {
        protected boolean m_bConnectCancelled = false;


        public void run ()
        {
            try {
                // Cleared first so a failed or cancelled start leaves it false; it becomes true
                // only after startSession returns.
                m_bSslSessionStarted = false;
                
                // Unlike the anonymous openers, this passes true as the second argument, and it
                // writes the outer m_asmpsession from this thread.
                m_asmpsession = new ThreadAsmpSession(m_iaApplianceIp, true, 30000);

                m_asmpsession.setProperty("LOGIN_TIMEOUT", Integer.toString(m_loginTimeout));
                
                // Keep-alive is five seconds longer than the login timeout, for example 35 for the
                // default 30.
                m_asmpsession.setProperty("KEEP_ALIVE", Integer.toString(m_loginTimeout + 5));
                
                
                // Cancellation is checked only at this point; a cancel that arrives later is not
                // seen by this run.
                if (m_bConnectCancelled && m_asmpsession != null) {
                    m_asmpsession.stopThread ();
                }
                
                m_asmpsession.startSession ();
                m_bSslSessionStarted = true;
            }
            catch (IOException ioe) {
                // Nothing is rethrown; a failure leaves m_bSslSessionStarted false for the waiting
                // threads to see.
                Trace.logError(TRACE_CONTEXT, "Error while creating ASMP session: " + ioe.getMessage(), ioe);
            }
            catch (Throwable t) {
                Trace.logError(TRACE_CONTEXT, "Error while creating ASMP session: " + t.getMessage(), t);
            }
            finally {
                // Cleared on every path so the outer object no longer holds a reference to a
                // finished opener.
                m_tccOpenSession = null;
            }
        
            // Errors are only logged, so notify that the connection can proceed
            synchronized (PluginAsmpConnection.this) {
                // Runs even after errors, so threads waiting on the outer AsmpConnection always
                // wake and must then check m_bSslSessionStarted themselves.
                PluginAsmpConnection.this.notifyAll ();
            }
        }


        /**
        * Set flag to cancel.
        */
        public void cancelConnectionCreation ()
        {
            // Read only once by run, just before startSession, so it has effect only if set before
            // that check.
            m_bConnectCancelled = true;
        }
    }
}
