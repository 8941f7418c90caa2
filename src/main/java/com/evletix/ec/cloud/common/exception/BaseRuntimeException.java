/*
 * Runtime exception carrying a message code, optional arguments and a default message that Spring
 * message sources can resolve through the MessageSourceResolvable methods, which all read a
 * wrapped DefaultMessageSourceResolvable. The exception's own message is built from the code and
 * default message by getErrorMsg. When the cause is itself MessageSourceResolvable, its codes,
 * arguments and default message are copied instead of the given ones. Reading the stack trace
 * marks the exception as logged, which BasicHandlerExceptionResolver checks to avoid logging it
 * again.
 */
package com.evletix.ec.cloud.common.exception;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.DefaultMessageSourceResolvable;

public class BaseRuntimeException extends RuntimeException implements MessageSourceResolvable {

    private static final long serialVersionUID = -3617744653279475003L;

    private final DefaultMessageSourceResolvable messageSourceResolvable;

    /**
     * Set only by getStackTrace and never reset once true.
     */
    private boolean alreadyLogged;

    public boolean isAlreadyLogged() {
        return alreadyLogged;
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        // Any caller reading the stack trace, such as a logging framework printing it, flips the
        // flag before the trace is returned.
        this.alreadyLogged = true;
        return super.getStackTrace();
    }


    protected BaseRuntimeException(String code ) {
        super(getErrorMsg(code, null));
        this.messageSourceResolvable = new DefaultMessageSourceResolvable(code);
    }

    protected BaseRuntimeException(String code, Object[] args ) {
        // The exception message ignores args and carries only the bracketed code, for example code
        // E1 gives [E1].
        super(getErrorMsg(code, null));
        this.messageSourceResolvable = new DefaultMessageSourceResolvable(new String[]{code},args);
    }


    protected BaseRuntimeException(String code, Throwable th ) {
        super(getErrorMsg(code, null), th);
        if (th instanceof MessageSourceResolvable) {
            messageSourceResolvable = new DefaultMessageSourceResolvable((MessageSourceResolvable)th);
        }else{
            // Without a resolvable cause, the cause's message becomes the default message.
            messageSourceResolvable = new DefaultMessageSourceResolvable(new String[]{code},null,th.getMessage());
        }
    }

    protected BaseRuntimeException(String code, Object[] args, Throwable th ) {
        super(getErrorMsg(code, null), th);
        if (th instanceof MessageSourceResolvable) {
            messageSourceResolvable = new DefaultMessageSourceResolvable((MessageSourceResolvable)th);
        }else{
            messageSourceResolvable = new DefaultMessageSourceResolvable(new String[]{code},args,th.getMessage());
        }
    }

    protected BaseRuntimeException(String code, String defaultMsg) {
        super(getErrorMsg(code, defaultMsg));
        messageSourceResolvable = new DefaultMessageSourceResolvable(new String[]{code},null,defaultMsg);
    }

    protected BaseRuntimeException(String code, Object[] args, String defaultMsg) {
        super(getErrorMsg(code, defaultMsg));
        messageSourceResolvable = new DefaultMessageSourceResolvable(new String[]{code},args,defaultMsg);
    }

    protected BaseRuntimeException(String code, String defaultMsg, Throwable th) {
        super(getErrorMsg(code, defaultMsg), th);
        if (th instanceof MessageSourceResolvable) {
            messageSourceResolvable = new DefaultMessageSourceResolvable((MessageSourceResolvable)th);
        }else{
            // Here the cause's class name becomes the single message argument, while the given
            // defaultMsg stays the default message.
            messageSourceResolvable = new DefaultMessageSourceResolvable(new String[]{code},new Object[]{th.getClass().getName()},defaultMsg);
        }
    }

    protected BaseRuntimeException(String code, Object[] args, String defaultMsg, Throwable th) {
        super(getErrorMsg(code, defaultMsg), th);
        if (th instanceof MessageSourceResolvable) {
            messageSourceResolvable = new DefaultMessageSourceResolvable((MessageSourceResolvable)th);
        }else{
            messageSourceResolvable = new DefaultMessageSourceResolvable(new String[]{code},args,defaultMsg);
        }
    }

    /**
     * Examples: (E1, null) gives [E1]; (E1, Not found) gives [E1]Not found; (null, Not found)
     * gives Not found.
     */
    private static String getErrorMsg(String code, String defaultMsg){
        if (code==null){
            return defaultMsg;
        }
        if (defaultMsg==null){
            return "[" + code + "]";
        }
        return "[" + code + "]" + defaultMsg;
    }

    /**
     * DefaultMessageSourceResolvable returns the last entry of its codes, so with a copied
     * resolvable cause this can differ from the code passed to the constructor.
     */
    public String getCode() {
        return messageSourceResolvable.getCode();
    }

    @Override
    public String[] getCodes() {
       return messageSourceResolvable.getCodes();
    }

    @Override
    public Object[] getArguments() {
       return messageSourceResolvable.getArguments();
    }

    @Override
    public String getDefaultMessage() {
        return messageSourceResolvable.getDefaultMessage();
    }

}
