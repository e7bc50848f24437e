package com.ibm.sysmgt.massconfig.profile;

import java.util.Vector;

/**
 * This is the interface for Profiles that hold a DataSet CIM.
 *
 */
public interface ProfileInterface {

    /**
     * This method is used to set a Profile's DataSet CIM.
     *
     * @param   vdscim  Vector of DataSet CIM.
     */
    public void setDataSetCIM(Vector vdscim);


    /**
     * This method is used to retrieve the DataSet CIM.
     *
     * @return  Vector  containing the DataSet CIM.
     */
    public Vector getDataSetCIM();

}   // End Interface ProfileInterface
