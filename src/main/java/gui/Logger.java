/*
 * Writes an exception's stack trace to a new text file in the working directory, named from the
 * current day, month, year, hour, minute and second.
 */
package gui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Logger
{
	public static void writeExceptionLog( Exception e )
    {
        GregorianCalendar calendar = new GregorianCalendar();
        // Calendar months count from zero, hence the +1.
        String fileName = "error_log_" + calendar.get( Calendar.DAY_OF_MONTH )+"_"+(calendar.get( Calendar.MONTH )+1)+"_"+calendar.get( Calendar.YEAR )
                                                +"_"+calendar.get( Calendar.HOUR_OF_DAY )+"_"+calendar.get( Calendar.MINUTE )+ "_"
                                                +calendar.get( Calendar.SECOND )+".txt";
        FileOutputStream fos;
        try
        {
            fos = new FileOutputStream( new File(fileName) );
            PrintStream ps = new PrintStream( fos );
            e.printStackTrace(ps);
            ps.close();
        }
        catch( Exception exception)
        {
            // If the log file cannot be written, the trace of that failure is printed to standard
            // error instead.
            exception.printStackTrace();
        }
    }
}
