// Stand-in for the AppDynamics EUM agent's BuildInfo (the agent is not served on Maven Central).
// Holds only the build flag the app's launcher reads and sets.
package com.appdynamics.eumagent.runtime;

public class BuildInfo {
    public static boolean appdynamicsGeneratedBuildId_4275d01f_7612_4e8c_b96e_e9dfa29ab6d3;
}
