package util;

/**
 * A view that the File > Print menu item can print.
 */
public interface AppPrintable
{
    void printComponent();
}
