/*
 * Loads a log4j properties file and applies it to log4j; if the file cannot be opened or read, the
 * stack trace is printed and the whole JVM exits with status -1.
 */
package cn.aldevia.ddq.a.d;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 * Configures log4j from a properties file.
 * example:
 * Log4jConfigurator.configureDefault();
 */
public class Log4jConfigurator {

    public static void configureDefault(){
        // A relative name, so it resolves against the process working directory, not the
        // classpath.
        configure("log4j.properties");
    }
    public static void configure(String fileName){
        Properties props = new Properties();
        FileInputStream istream = null;
        try {
            istream = new FileInputStream(fileName);
            props.load(istream);
            PropertyConfigurator.configure(props);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        } finally {
            // Reached after a normal load or an unchecked exception; after System.exit above this
            // block does not run.
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
