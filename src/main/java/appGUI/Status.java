package appGUI;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The status bar's text.
 */
@SuppressWarnings("serial")
public class Status extends JLabel
{
    private static Status status_;

    public static final Status get()
    {
        if (status_ == null) status_ = new Status();
        return status_;
    }

    private Status()
    {
        super(" ");
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    }

    /**
     * Sets the text now on the Swing thread; from another thread, after the texts that thread set
     * before. null clears it.
     */
    public void setTextImmediately(String text)
    {
        if (SwingUtilities.isEventDispatchThread()) super.setText(text);
        else setText(text);
    }

    /**
     * Sets the text on the Swing thread, so worker threads may call it.
     */
    public void setText(final String text)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { setTextImmediately(text); }
        });
    }
}
