package builder;

import java.util.EventListener;
import java.util.EventObject;

import javax.swing.event.EventListenerList;

/**
 * A job that runs on its own thread, one at a time, and tells its listeners when it starts, when
 * it starts filtering and when it completes.
 */
public abstract class Builder implements Runnable
{
    private static Builder running_;
    private Thread thread_;
    private volatile boolean fStop_ = false;

    /**
     * Stops the builder that is running, if any, and waits for it to end.
     */
    public static void stopAny()
    {
        Builder builder = running_;
        if (builder != null) builder.stop();
    }

    public void stop()
    {
        Thread t = thread_;
        fStop_ = true;
        if (t != null && t != Thread.currentThread())
        {
            try { t.join(); }
            catch (InterruptedException e) {}
        }
    }

    /**
     * Runs run() on a new thread. An exclusive build is the one that stopAny stops; another (a zip)
     * runs beside it.
     */
    public void start(boolean fExclusive)
    {
        fStop_ = false;
        if (fExclusive) running_ = this;
        thread_ = new Thread(this, getClass().getSimpleName());
        thread_.start();
    }

    public boolean isRunning()
    {
        Thread t = thread_;
        return t != null && t.isAlive();
    }

    /**
     * Throws on the builder's thread once a stop was asked, so that the build unwinds.
     */
    public boolean isStopped() throws InterruptedException
    {
        if (fStop_ && Thread.currentThread() == thread_) throw new InterruptedException();
        return false;
    }

    public void end()
    {
        if (running_ == this) running_ = null;
        if (thread_ == Thread.currentThread()) thread_ = null;
    }

    public class BuildEvent extends EventObject {
        public BuildEvent(Object source) { super(source); }
    }
    protected EventListenerList buildListenerList = new EventListenerList();

    public void addEventListener(BuildEventListener listener) {
        buildListenerList.add(BuildEventListener.class, listener);
    }

    public void fireBuildEvent() { fireEvent(0); }
    public void fireFilterEvent() { fireEvent(1); }
    public void fireCompleteEvent() { fireEvent(2); }

    private void fireEvent(int kind) {
        BuildEvent evt = new BuildEvent(this);
        Object[] listeners = buildListenerList.getListenerList();
        // EventListenerList stores class and listener in pairs, hence the step of 2.
        for (int i = 0; i < listeners.length; i+=2) {
            if (listeners[i] == BuildEventListener.class) {
                BuildEventListener l = (BuildEventListener)listeners[i+1];
                if (kind == 0) l.buildStarted(evt);
                else if (kind == 1) l.filterStarted(evt);
                else l.buildComplete(evt);
            }
        }
    }

    public interface BuildEventListener extends EventListener {
        void buildStarted(BuildEvent evt);
        void filterStarted(BuildEvent evt);
        void buildComplete(BuildEvent evt);
    }
}
