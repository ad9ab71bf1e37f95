// Replacement for the maker's ASMP library: a management session carried as SNMPv2c (community "asmp").
package com.valtarex.protocols.asmp;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import org.snmp4j.PDU;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * A session to one unit at the port the system property snmp.port names (default 161), over a
 * connected UDP socket, so an unit that is not there fails at once. Observers hear "started"
 * and "stopped".
 */
public class ThreadAsmpSession extends Observable
{
    private static final OctetString COMMUNITY = new OctetString("asmp");

    private final InetAddress m_address;
    private final int m_nTimeout;
    private final int m_nRetries;
    private final int m_nRetryDelay;
    private final Properties m_properties = new Properties();
    private DatagramSocket m_socket;
    private int m_nRequestId = 1;

    /**
     * @param bSsl not used: this replacement has no TLS
     * @param nTimeout milliseconds to wait for each answer
     */
    public ThreadAsmpSession(InetAddress address, boolean bSsl, int nTimeout)
    {
        this(address, bSsl, nTimeout, 0, 0);
    }

    public ThreadAsmpSession(InetAddress address, boolean bSsl, int nTimeout, int nRetries, int nRetryDelay)
    {
        m_address = address;
        m_nTimeout = nTimeout;
        m_nRetries = nRetries;
        m_nRetryDelay = nRetryDelay;
    }

    /**
     * LOGIN_TIMEOUT, in seconds, bounds startSession.
     */
    public void setProperty(String szName, String szValue)
    {
        m_properties.setProperty(szName, szValue);
    }

    public InetAddress getAddress()
    {
        return m_address;
    }

    /**
     * Connects and logs in with an empty request that the unit must answer.
     */
    public synchronized void startSession() throws IOException
    {
        m_socket = new DatagramSocket();
        m_socket.connect(new InetSocketAddress(m_address, Integer.getInteger("snmp.port", 161)));
        int nLoginTimeout = Integer.parseInt(m_properties.getProperty("LOGIN_TIMEOUT", "30")) * 1000;
        try {
            PDU login = new PDU();
            login.setType(PDU.GET);
            exchange(login, Math.min(nLoginTimeout, m_nTimeout));
        }
        catch (IOException ioe) {
            m_socket.close();
            throw ioe;
        }
        AsmpConnectionPool.add(this);
        setChanged();
        notifyObservers("started");
    }

    /**
     * Sends the request and returns the error status of its answer.
     */
    public int snmpRequest(SnmpRequest request) throws ExceptionRequestFailed
    {
        try {
            return request.setResponse(send(request.toPdu(new PDU())));
        }
        catch (IOException | SnmpOperationException e) {
            throw new ExceptionRequestFailed("ASMP request failed", e);
        }
    }

    /**
     * Sends an SNMP request PDU and returns the answer, with retries.
     */
    public synchronized PDU send(PDU request) throws IOException
    {
        if (m_socket == null || m_socket.isClosed()) {
            throw new IOException("ASMP session to " + m_address + " is not open");
        }
        for (int nTry = 0; ; nTry++) {
            try {
                return exchange(request, m_nTimeout);
            }
            catch (SocketTimeoutException ste) {
                if (nTry >= m_nRetries) {
                    throw ste;
                }
                try {
                    Thread.sleep(m_nRetryDelay);
                }
                catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw ste;
                }
            }
        }
    }

    private PDU exchange(PDU request, int nTimeout) throws IOException
    {
        request.setRequestID(new Integer32(m_nRequestId++));
        Integer32 version = new Integer32(SnmpConstants.version2c);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BER.encodeHeader(os, BER.SEQUENCE, version.getBERLength() + COMMUNITY.getBERLength() + request.getBERLength());
        version.encodeBER(os);
        COMMUNITY.encodeBER(os);
        request.encodeBER(os);
        byte[] abOut = os.toByteArray();
        m_socket.send(new DatagramPacket(abOut, abOut.length));
        m_socket.setSoTimeout(nTimeout);
        byte[] abIn = new byte[65535];
        while (true) {
            DatagramPacket packet = new DatagramPacket(abIn, abIn.length);
            m_socket.receive(packet);
            BERInputStream in = new BERInputStream(ByteBuffer.wrap(abIn, 0, packet.getLength()));
            BER.decodeHeader(in, new BER.MutableByte());
            new Integer32().decodeBER(in);
            new OctetString().decodeBER(in);
            PDU response = new PDU();
            response.decodeBER(in);
            if (response.getRequestID().equals(request.getRequestID())) {
                return response;
            }
        }
    }

    public void removeObserver(Observer observer)
    {
        deleteObserver(observer);
    }

    public void logout() throws ExceptionRequestFailed
    {
        setChanged();
        notifyObservers("stopped");
    }

    public synchronized void stopThread()
    {
        if (m_socket != null) {
            m_socket.close();
        }
        AsmpConnectionPool.remove(this);
    }
}
