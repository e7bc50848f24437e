package com.ibm.sysmgt.massconfig.nfd;

import com.ibm.sysmgt.massconfig.profile.ProfileInterface;

import java.io.Serializable;
import java.util.Vector;

/**
 * This file contains the NfDProfile description data structure.  It also
 * stores the DataSet CIM array.
 *
 */
public class NfDProfile implements Serializable, ProfileInterface {

    /**
     * This stores the Profile id.
     */
    public int id;

    /**
     * This stores the FOID.
     */
    public int foid;

    /**
     * This stores the Task Name the Profile is attached to.
     */
    public String taskNm;

    /**
     * This stores the Profile name.
     */
    public String name;

    /**
     * This keeps track of the Profile version.
     */
    public int version;

    /**
     * This stores the server address where this profile came from.
     */
    public String serveraddress;

    /**
     * This keeps the DataSet CIM for this Profile.
     */
    private Vector m_vdscim;

    /**
     * This keeps a flag to indicate if this Profile should be deleted after
     * the device has been restored.
     */
    public boolean onetime;

    /**
     * This is the constructor which initializes all the data to defaults.
     */
    public NfDProfile() {

        // Initialize all the data
        id = -1;
        foid = -1;
        taskNm = null;
        name = null;
        version = 0;

        serveraddress = null;

        // The data set stays null until setDataSetCIM is called, so callers of getDataSetCIM must
        // handle null.
        m_vdscim = null;

        // New profiles default to one-time, so they are deleted after the device is restored
        // unless this is cleared.
        onetime = true;

    }   // End NfdProfile constructor


    /**
     * This method is used to set the DataSet CIM.
     *
     * @param   vData   This is a Vector containing the DataSet CIM.
     */
    public void setDataSetCIM(Vector vData) {

        // Keeps the caller's Vector reference itself, so later changes by the caller show here.
        m_vdscim = vData;
    }


    /**
     * This method is used to retrieve the DataSet CIM.
     *
     * @return  Vector  containing the DataSet CIM.  This can be null.
     */
    public Vector getDataSetCIM() {

        return m_vdscim;

    }   // End getDataSetCIM method


    /**
     * This String based version of the NfDProfile.
     */
    public String toString() {

        // Version, server address, the one-time flag and the data set are left out of this text.
        String buffer = "Profile name: " + name;
        buffer += "\nTask name: " + taskNm;
        buffer += "\nFOID: " + foid;
        buffer += "\nProfile ID: " + id + "\n";

        return buffer;
    }


}   // End NfdProfile class
