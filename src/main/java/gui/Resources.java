package gui;

import java.net.URL;

import javax.swing.ImageIcon;

import ixvevo.plots.io.ImageTools;

/**
 * Class for accessing resources stored inside jar.
 */
public class Resources {

    /**
     * The path to resources directory inside of the jar.
     */
    public static String RESOURCES_HOME = "/gui/resources/";
    /**
     * The name of the file containing warning icon.
     */
    public static String WARNING_ICON = "warning.png";

    /**
     * Returns an icon for given name.
     * @param filename the name of the icon file.
     * @return ImageIcon for given image name.
     */
    public static ImageIcon getImageIcon(String filename) {
        URL urlImage = null;
        ImageIcon imageIcon = null;
        // The lookup goes through ImageTools' class with an absolute path, so the file must sit
        // under RESOURCES_HOME in the jar. A missing file gives a null icon, not an exception.
        if ((urlImage = ImageTools.class.getResource(RESOURCES_HOME + filename)) != null) {
            imageIcon = new ImageIcon(urlImage);
        }
        return imageIcon;
    }
}
