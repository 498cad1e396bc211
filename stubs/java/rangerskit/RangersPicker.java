// Stand-in for the analytics SDK's event picker (not served): the picker is a tool for marking
// views on a device; here it only exists to be handed to the config.
package rangerskit;

import android.app.Application;

import rangers.RangersInitConfig;

public class RangersPicker {

    public RangersPicker(Application application, RangersInitConfig config) {
    }
}
