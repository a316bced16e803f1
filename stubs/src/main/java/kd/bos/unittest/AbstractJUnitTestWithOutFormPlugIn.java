// Stand-in for the host platform: base class of unit tests that run without a form.
package kd.bos.unittest;

public abstract class AbstractJUnitTestWithOutFormPlugIn {
}
