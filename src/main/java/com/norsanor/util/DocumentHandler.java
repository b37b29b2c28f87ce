package com.norsanor.util;

import java.util.HashMap;
import java.util.Set;

public class DocumentHandler {
    public static DocumentHandler getHandler(){
        if(sharedInstance==null){
            sharedInstance = new DocumentHandler();
        }
        return sharedInstance;
    }
    public boolean isLogEnabled(){
        return logEnabled;
    }
    public void setLogEnabled(boolean enable){
        logEnabled = enable;
    }
    //register a document application for a certain document type
    public void registerDocumentType(String doctype, String application){
        if(doctype!=null){
            types.put(doctype,application);
        }
    }
    //unregister a document type
    public void unregisterDocumentType(String doctype){
        if(doctype!=null){
            types.remove(doctype);
        }
    }
    //return the types
    public Set getRegisteredDocumentTypes(){
        return types.keySet();
    }
    //get the registered application for a document
    public String getRegisteredApplication(String doctype){
        return (String)types.get(doctype);
    }
    //open a specific document
    public boolean openDocument(String doctype, String document){
        //we must have a document for this to work..
        if(document==null || document.equals("")){
            throw new RuntimeException("No document specified");
        }
        //the document is passed as a single argument, so spaces in its path need no quoting
        String _application = (String)types.get(doctype);
        if( _application!=null && !_application.equals("")){
            //if a application is specified and it's valid, the document is its argument
            return executeCommand(new String[] { _application, document });
        } else {
            //else we try to open the file using default command
            boolean res = executeCommand(new String[] { document });
            if(!res){
                //if this failed, we try to invoke with command "start"
                res = executeCommand(new String[] { COMMAND_WINDOWS, document });
            }
            if(!res && document.indexOf('"') < 0){
                //if failed, we add "cmd /c" to the command (the document is quoted for the shell)
                String[] prefix = COMMAND_WINDOWSNT.split(" ");
                String[] command = new String[prefix.length + 2];
                System.arraycopy(prefix, 0, command, 0, prefix.length);
                command[prefix.length] = "\"\"";
                command[prefix.length + 1] = "\"" + document + "\"";
                res = executeCommand(command);
            }
            return res;
        }
    }
    //send mail to a recipient
    public boolean sendMail(String address){
        //see if we have any address present
        if(address!=null && !address.equals("")){
            return openDocument(DOCTYPE_SEND_MAIL,"mailto:" + address);
        } else {
            return false;
        }
    }
    //navigate to a specific home address (ex: www.google.com)
    public boolean navigateRemoteURL(String url){
        if(url!=null && !url.equals("")){
            return openDocument(DOCTYPE_REMOTE_URL,"http://" + url);
        } else {
            return false;
        }
    }
    //navigate to a specific local address (c:\document.html)
    public boolean navigateLocalURL(String url){
        if(url!=null && !url.equals("")){
            return openDocument(DOCTYPE_LOCAL_URL,"file://" + url);
        } else {
            return false;
        }
    }

    private HashMap types = new HashMap();
    private boolean logEnabled = false;
    private static DocumentHandler sharedInstance = null;
    public final static String DOCTYPE_SEND_MAIL = "doctype.send_mail";
    public final static String DOCTYPE_REMOTE_URL = "doctype.remote_url";
    public final static String DOCTYPE_LOCAL_URL = "doctype.local_url";
    private final static String COMMAND_WINDOWS = "start";
    private final static String COMMAND_WINDOWSNT = "cmd /c start";

    private DocumentHandler(){
        //here if private since it is realized as a singleton
    }
    //here we perform execute the command. all invocations of JVM runtime is made here
    private boolean executeCommand(String[] command){
        Runtime runtime = Runtime.getRuntime();
        StringBuffer log = new StringBuffer();
        for(int i = 0; i < command.length; ++i){
            if(i > 0) log.append(' ');
            log.append(command[i]);
        }
        try {
            runtime.exec(command);
            printLog(log.toString(),true);
            return true;
        } catch(Exception ex) {
            //the command failed
            printLog(log.toString(),false);
            return false;
        }
    }
    private void printLog(String log, boolean success){
        if(logEnabled){
            String out = "[DocumentHandler]: executing \"" + log + "\".";
            if(success){
                out = out + " Success.";
            } else {
                out = out + " Failed.";
            }
            System.out.println(out);
        }
    }
    //correct spaces in the string
    private String correctSpaces(String text){
        if(text!=null && text.indexOf(" ")>=0){
            return "\"" + text + "\"";
        } else {
            return text;
        }
    }
}
