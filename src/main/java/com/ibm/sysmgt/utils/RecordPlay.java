package com.ibm.sysmgt.utils;

import java.io.FileInputStream;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 * This class reads the recordplay.ini control file to determine the
 * record-playback status and the debug settings.
 *
 */
public class RecordPlay {

    /**
     * Constant for "none".
     */
    public static final String S_NONE = "none";

    /**
     * Constant for "record".
     */
    public static final String S_RECORD = "record";

    /**
     * Constant for "play".
     */
    public static final String S_PLAY = "play";

    /**
     * Constant for "status".
     */
    public static final String STATUS_KEY = "status";

    /**
     * Constant for "on".
     */
    public static final String S_ON = "on";

    /**
     * Constant for "off".
     */
    public static final String S_OFF = "off";

    /**
     * Constant for "debug".
     */
    public static final String DEBUG_KEY = "debug";

    /**
     * Constant for "debuglevel".
     */
    public static final String DEBUGLEVEL_KEY = "debuglevel";

    /**
     * Constant for "debugappend".
     */
    public static final String DEBUGAPPEND_KEY = "debugappend";

    /**
     * Constant for NONE used within code.
     */
    public static final int NONE = 0;

    /**
     * Constant for RECORD used within code.
     */
    public static final int RECORD = 1;

    /**
     * Constant for PLAY used within code.
     */
    public static final int PLAY = 2;

    /**
     * This is the name of the control file required by this class.
     */
    public static final String CONTROLFILE = "recordplay.ini";


    /**
     * Initialized to NONE by static section below.
     */
    private static int STATUS = NONE;

    /**
     * Initialized to 0 by static section below.
     */
    private static int DEBUGLEVEL = 0;

    /**
     * Initialized to false by static section below.
     */
    private static boolean DEBUG = false;

    /**
     * Initialized to false by static section below.
     */
    private static boolean DEBUGAPPEND = false;

    /**
     * this static section reads the recordplay.ini file to set
     * the initial values at class load time. If none
     * are set, then the STATUS = NONE and DEBUG = OFF.
     */
    static {

        // Runs once at class load. Later edits to the file are not seen until the class is loaded
        // again.
        FileInputStream inputstream = null;
        String buffer = null;
        PropertyResourceBundle resource = null;

        try {
            // The relative name resolves against the process working directory.
            inputstream = new FileInputStream(CONTROLFILE);
            // Reads key=value properties syntax. Keys are case-sensitive, so "Status" is not
            // found.
            resource = new PropertyResourceBundle(inputstream);

            //determine status
            try {
                // A missing key throws MissingResourceException rather than returning null. Each
                // key has its own catch, so one missing key does not reset the others.
                buffer = resource.getString(STATUS_KEY);
                if (buffer == null) {
                    STATUS = NONE;
                } else if (buffer.equalsIgnoreCase(S_RECORD)) {
                    // Matched case-insensitively. Any other value, such as "playback", falls back
                    // to NONE.
                    STATUS = RECORD;
                } else if (buffer.equalsIgnoreCase(S_PLAY)) {
                    STATUS = PLAY;
                } else {
                    STATUS = NONE;
                }

            } catch (MissingResourceException e) {
                STATUS = NONE;
            }

            //determine debug
            try {
                buffer = resource.getString(DEBUG_KEY);
                if (buffer == null) {
                    DEBUG = false;
                } else if (buffer.equalsIgnoreCase(S_ON)) {
                    // Only "on" in any case enables debug. Values like "true" or "yes" leave it
                    // off.
                    DEBUG = true;
                } else {
                    DEBUG = false;
                }

            } catch (MissingResourceException e) {
                DEBUG = false;
            }

            // determine debuglevel
            try {
                buffer = resource.getString(DEBUGLEVEL_KEY);
                if (buffer == null) {
                    DEBUGLEVEL = 0;
                } else {
                    try {
                        // There is no range check, so any int is kept, including negatives. Text
                        // such as "high" gives 0.
                        DEBUGLEVEL = Integer.parseInt(buffer);
                    } catch (NumberFormatException e) {
                        DEBUGLEVEL = 0;
                    }
                }

            } catch (MissingResourceException e) {
                DEBUGLEVEL = 0;
            }

            // determine debugappend
            try {
                buffer = resource.getString(DEBUGAPPEND_KEY);
                if (buffer == null) {
                    DEBUGAPPEND = false;
                } else if (buffer.equalsIgnoreCase(S_ON)) {
                    // Uses the same "on" rule as debug.
                    DEBUGAPPEND = true;
                } else {
                    DEBUGAPPEND = false;
                }
            } catch (MissingResourceException e) {
                DEBUGAPPEND = false;
            }

        } catch (Exception e) {
            // Reached when the file is missing, unreadable or malformed. All four are reset, so
            // values parsed before the failure are dropped too.
            STATUS = NONE;
            DEBUG = false;
            DEBUGLEVEL = 0;
            DEBUGAPPEND = false;
        } finally {
            try { if (inputstream != null) inputstream.close(); } catch (Exception e) {}
        }
    }


    /**
     * This method will be used to return the value for the
     * record playback status. Values are NONE, RECORD,
     * PLAY.
     *
     * @return int - the recordplay status
     */
    public static int getRecordPlayStatus() {
        // Always one of NONE, RECORD or PLAY.
        return STATUS;
    }


    /**
     * This method is used to return the DEBUG status to the calling
     * class.
     *
     * @return boolean - the debug mode setting.
     */
    public static boolean getDebug() {
        // True only when the file sets debug to "on".
        return DEBUG;
    }


    /**
     * This method will be used to return the value for the debug
     * level setting. The debug level setting will be used to
     * aid in the collection of information needed to determine the
     * cause of a problem.
     *
     * @return int - the debug level
     */
    public static int getDebugLevel() {
        return DEBUGLEVEL;
    }


    /**
     * This method will be used to return the value for the
     * debug log file append mode. This way if the server is
     * being restarted a lot and there are a lot of debug
     * messages collected, the messages can be aggregated
     * into one file.
     *
     * @return boolean - the append mode setting of the log file
     */
    public static boolean getDebugAppend() {
        return DEBUGAPPEND;
    }


    /**
     * This method is used to test the class by using the main
     * method.
     *
     * @param args  String[]
     */
    static void main(String[] args) {

        System.out.println("STATUS:" + STATUS);

    }
}
