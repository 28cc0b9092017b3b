/*
 * Builds the instructions screen: a form holding text sections and four images loaded from the
 * application's resources, with a back command sent to the listener passed in. The constructor
 * does all the work, so the form is ready as soon as the object exists, and destroy only clears
 * the item fields.
 */
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public class Guide {
    public Form guideForm = new Form("Instructions");
    private StringItem introText;
    private StringItem spritesText;
    private StringItem virusesText;

    private ImageItem controlsImage;
    private ImageItem spriteImage2;
    private ImageItem spriteImage3;
    private ImageItem virusImage;


    /**
     * The listener receives this form's commands, including the back command added at the end.
     */
    public Guide(ctSperm aListener) {
        guideForm.setCommandListener(aListener);

        // create the ui items
        introText = new StringItem("", "Catch as many sperm as possible by shooting them with a condom.  Everything you catch earns points. After completing all 9 levels, you begin again at level 1 at an increased difficulty level.");
        controlsImage = new ImageItem("Controls:", loadImage("/ui/guide.png"), ImageItem.LAYOUT_LEFT, "Controls");
        spritesText = new StringItem("Sperms", "Catching special sperm gives you a super condom gun. You can activate it with the following keys.");
        spriteImage2 = new ImageItem("", loadImage("/ui/guide2.png"), ImageItem.LAYOUT_LEFT, "Sperms");
        spriteImage3 = new ImageItem("", loadImage("/ui/guide3.png"), ImageItem.LAYOUT_LEFT, "Sperms");
        virusImage = new ImageItem("", loadImage("/ui/guide4.png"), ImageItem.LAYOUT_LEFT, "Viruses");
        virusesText = new StringItem("Viruses:", "Don't let any viruses past you! Note: Different viruses have various side-effects.");

        // add all ui items to the form
        guideForm.append(introText);
        // Items appear in append order, so the virus section shows before the sperm section even
        // though the sperm text is created first.
        guideForm.append(controlsImage);
        guideForm.append(virusesText);
        guideForm.append(virusImage);
        guideForm.append(spritesText);
        guideForm.append(spriteImage2);
        guideForm.append(spriteImage3);

        guideForm.addCommand(ctSperm.Cmd_BackfromGuide);
    }



    ////////////////////////////////////////////////////////////////////////////
    ////// PRIVATE METHODS
    ////////////////////////////////////////////////////////////////////////////


    private Image loadImage(String aImagePath) {
        // Returns null when the resource cannot be read, so a missing image reaches its ImageItem
        // as null and the form is still built.
        Image img = null;
        try {
            img = Image.createImage(aImagePath);
        } catch(IOException e_ioe) {}
        return img;
    }


    /**
     * Drops the references to the individual items; guideForm itself is left as it is.
     */
    public void destroy() {
        // dispose
        introText = null;
        spritesText = null;
        virusesText = null;
        controlsImage = null;
        spriteImage2 = null;
        spriteImage3 = null;
        virusImage = null;
    }

}
