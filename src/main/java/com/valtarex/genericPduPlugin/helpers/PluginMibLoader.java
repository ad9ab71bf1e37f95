/*
 * Loads MIB definitions stored as XML from the classpath into MibXmlLoader, under a static default
 * folder that can be changed.
 */
package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;

public class PluginMibLoader {
  protected static String mibPath = "mibs/";
  
  private PluginMibLoader() {}

  public static void setMibPath(String path)
  {
    // Static and shared by every caller. The path is joined directly to the file name, so it needs
    // a trailing slash: "mibs/" and "pdu" give "mibs/pdu.xml".
    mibPath = path;
  }
  
  public static void loadMib(String file) throws IOException {
    loadMib(mibPath, file);
  }

  public static void loadMib(String path, String file) throws IOException
  {
    if(!file.endsWith(".xml")) {
      file = file + ".xml";
    }
    
    // Resolved through the context class loader; a missing resource yields a null stream, which is
    // still passed on.
    InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(path + file);
    MibXmlLoader.loadMib(is);
  }
  
  public String m_basePath;
}
