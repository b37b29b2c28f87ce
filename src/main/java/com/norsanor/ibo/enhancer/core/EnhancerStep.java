package com.norsanor.ibo.enhancer.core;

import com.norsanor.ibo.enhancer.EnhancerInfo;

/**
 * a specfic enhancement step
 *
 */
public interface EnhancerStep {

    /**
     * used to mark an enhancer step that is under construction an currently
     * not usable
     */
    public final static String JDO_VERSION_UNDER_CONSTRUCTION = "under.construction";

    /**
     * used to mark an enhancer step that is not used by the enhancer
     */
    public final static String JDO_VERSION_NOT_USED = "not.used";

    /**
     * used to mark an enhancer step that is used for JDO 1.0 enhancement
     */
    public final static String JDO_VERSION_1_0 = "1.0";

    /**
     * used to mark an enhancer step that is used for JDO 2.0 enhancement
     */
    public final static String JDO_VERSION_2_0 = "2.0";

    /**
     * can be<br>
     * under.construction, if not executable<br>
     * not.used, if not executed any more<br>
     * 1.0, if only executed for 1.0<br>
     * 2.0, if only executed for 2.0<br>
     * <br>
     * @return a String characterizing JDO level supported
     */
    public String supportedJDOVersion();

    /**
     * executes the step
     * @param info the enhancer information for the current class
     * @throws Exception on any error
     */
    public void execute(EnhancerInfo info) throws Exception;
}
