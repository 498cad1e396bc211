// Stand-in for the push SDK's logger callback interface (push SDK not served): the members the
// app's code implements.
package pushcallback;

public interface PushLogCallback {

    void setTag(String tag);

    void log(String msg);

    void log(String msg, Throwable t);
}
