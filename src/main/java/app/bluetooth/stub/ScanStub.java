/*
 * Defines one reset method whose body is empty and changes nothing.
 */
package app.bluetooth.stub;

public class ScanStub {

    public void reset() {}
}
