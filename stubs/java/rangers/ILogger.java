// Stand-in for the analytics SDK (not served): receives the SDK's log lines.
package rangers;

public interface ILogger {

    void log(String log, Throwable t);
}
