package com.norsanor.ui.logging.io;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * En <I>Outputstream</I> utökning som omvandlar alla skrivningar till
 * log4j anrop.
 */
public class LoggingOutputStream extends OutputStream {
    /** Tagg som indikerar om strömmar har stängts. */
    protected boolean hasBeenClosed = false;

    /** Loggern som texten skickas till. */
    protected Logger logger;

    /** Nivån vid anropet. */
    protected Level level;

    /** Den buffer som används för uppbyggnad */
    private String text = new String();

    /**
     * Förhindrar skapande utan logger och nivå.
     */
    private LoggingOutputStream() {
    }

    /**
     * Skapar en <I>LoggingOutputStream</I> för att byta ut en
     * vanlig <I>PrintStream</I>.
     *
     * @param log den logger som skall användas i logging.
     * @param lev nivån att använda i detta system.
     *
     * @throws IllegalArgumentException om <I>log</I> eller <I>lev</I>
     * 		   är <CODE>null</CODE>.
     */
    public LoggingOutputStream(Logger log, Level lev)
        throws IllegalArgumentException {
        if (log == null)
            throw new IllegalArgumentException("log == null");
        else if (lev == null)
            throw new IllegalArgumentException("level == null");

        logger = log;
        level = lev;
    }

    /**
     * Stänger denna ström
     */
    public void close() {
        // Flushes before marking closed so buffered text still reaches the logger; later writes
        // throw.
        flush();
        hasBeenClosed = true;
    }

    /**
     * Skriver en byte till loggen.
     *
     * @param byteValue värdet att skriva till loggern.
     *
     * @throws IOException om strömmen är stängd.
     */
    public void write(int byteValue) throws IOException {
        if (hasBeenClosed)
            throw new IOException("The stream has been closed.");

        // Each byte becomes one char in the range 0 to 255; no charset decoding takes place.
        text = text + (char) byteValue;
    }

    /**
     * Se till att all information i bufferten skickas till loggfilen.
     */
    public void flush() {
        int length = text.length();

        // A buffer holding only "\n" or "\r\n" is discarded, so a line terminator flushed on its
        // own does not produce an empty log entry.
        if ((length == 1) && (text.startsWith("\n")))
            reset();
        else if ((length == 2) && (text.startsWith("\r\n")))
            reset();
        else if (length == 0)
            reset();
        else {
            // Levels are compared by identity. Any level other than INFO, DEBUG or ERROR is
            // logged at its own level; the buffer is cleared afterwards.
            if (level == Level.INFO)
                logger.info(text);
            else if (level == Level.DEBUG)
                logger.debug(text);
            else if (level == Level.ERROR)
                logger.error(text);
            else
                logger.log(level, text);

            reset();
        }
    }

    /**
     * Rensar saldot i buffern.
     */
    private void reset() {
        text = "";
    }
}
