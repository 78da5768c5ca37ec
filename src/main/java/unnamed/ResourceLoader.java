/*
 * Loads PNG images from the /res/ tree into static fields that other classes draw from, grouped by
 * screen so each group is loaded before that screen needs it; a missing image leaves its slot
 * null. The level's asset loading runs on a worker thread while the loading flag stays raised. The
 * remaining static helpers draw clipped image regions, word-wrap text to a pixel width, step menu
 * indices, pick random numbers, read length-prefixed arrays from a DataInputStream, and save or
 * restore four MainCanvas counters in a record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class ResourceLoader implements Runnable
{
    /**
     * Set by startLoading before the worker starts and cleared at the end of run, so other code
     * can poll it to learn whether loading is still going on.
     */
    static boolean loading;
    static Image channelImage;
    static Image[] dialogImages = new Image[3];
    static Image[] selectImages = new Image[7];
    static Image[] logoImages = new Image[3];
    static Image anyKeyImage;
    static Image gameBackground0;
    static Image gameBackground1;
    static Image[] menuImages = new Image[10];
    static Image[] hudImages = new Image[8];
    static Image shadowImage;
    static Image[] pauseMenuImages = new Image[4];
    static Image[] snowImages = new Image[7];
    static Image[] bannerImages = new Image[5];
    static Image [] storyImages = new Image[6];
    static Image winImage;
    static Image failImage;
    private static Random random = new Random();
    /**
     * Holds the store opened by the most recent loadGame; saveGame opens its own local store
     * instead.
     */
    private static RecordStore store;


    static void loadLogos()
    {
        loadImage(0, "logo0");
        loadImage(0, "logo1");
    }

    /**
     * The snow frame count follows the length of Snowfall.images, not a number fixed here; folder
     * id 12 maps to snow/ in loadImage.
     */
    static void loadLoadingImages()
    {
        for (int i = 0; i < dialogImages.length; i++)
            dialogImages[i] = loadImage(0,
                    new StringBuffer().append("loading").append(i).toString());
        // Snowfall frames are read from the snow/ folder, named by index.
        for (int i = 0; i < Snowfall.images.length; i++)
            Snowfall.images[i] = loadImage(12, "" + i);
    }

    static void loadMenuImages()
    {
        anyKeyImage = loadImage(0, "anykey");
        for (int i = 0; i < menuImages.length; i++)
            menuImages[i] = loadImage(2, "" + i);
    }

    static void loadPreludeImages()
    {
        for (int i = 0; i < storyImages.length; i++)
            storyImages[i] = loadImage(13, "" + i);
        
    }

    /**
     * Folder ids 1, 7, 9 and 10 map to game/, statusbar/, gamemenu/ and tip/ through the prepend
     * table in loadImage.
     */
    static void loadGameImages()
    {
        shadowImage = loadImage(0, "shadow");
        gameBackground0 = loadImage(1, "gameBack0");
        gameBackground1 = loadImage(1, "gameBack1");
        FallingBomb.image = loadImage(0, "bombImage");
        for (int i = 0; i < hudImages.length; i++)
            hudImages[i] = loadImage(7, "" + i);
        for (int i = 0; i < pauseMenuImages.length; i++)
            pauseMenuImages[i] = loadImage(9, "" + i);
        for (int i = 0; i < bannerImages.length; i++)
            bannerImages[i] = loadImage(10, "" + i);
    }

    /**
     * The flag is raised before start, so a poller never sees false in the gap before the thread's
     * first step.
     */
    public final void startLoading()
    {
        Thread loadingThread = new Thread(this);
        loading = true;
        loadingThread.start();
    }

    /**
     * Runs on the worker thread: music first, then all assets and level setup through MainCanvas,
     * and only then is loading cleared; if a step throws, loading stays true.
     */
    public final void run()
    {
        SoundManager.restartMusic(8);
        MainCanvas.loadAll();
        MainCanvas.startLevel();
        loading = false;
    }

    /**
     * Inclusive at both ends because the modulus is the span plus one: randomInRange(3, 5) takes
     * abs(nextInt) % 3 and adds 3, giving 3, 4 or 5.
     */
    static int randomInRange(int minLimit, int maxLimit)
    {
        return Math.abs(random.nextInt()) % (maxLimit
                - minLimit + 1) + minLimit;
    }

    /**
     * structArray holds source x, source y, width and height of a region inside baseImage.
     * Transform 0 draws the whole image and lets the clip cut out the region; 1, 2 and 3 use
     * drawRegion with mirror, mirror plus 180 degree rotation, and 180 degree rotation. Any other
     * value draws nothing, and the clip is left set to the region on return.
     */
    static void drawRegionSprite(Graphics g, short[] structArray, int destX,
            int destY, int transform, Image baseImage)
    {
        short regionSrcX = structArray[0];
        short regionSrcY = structArray[1];
        short regionWidth = structArray[2];
        short regionHeight = structArray[3];
        g.setClip(destX, destY, regionWidth, regionHeight);
        switch (transform)
        {
            case 0:
                // The image is shifted so the region lands at the destination: a region at source
                // (16, 8) drawn at (100, 50) puts the image origin at (84, 42).
                g.drawImage(baseImage, destX - regionSrcX, destY - regionSrcY, Graphics.TOP | Graphics.LEFT);
                return;
            case 1:
                g.clipRect(destX, destY, regionWidth, regionHeight);
                g.drawRegion(baseImage, regionSrcX, regionSrcY, regionWidth, regionHeight, Sprite.TRANS_MIRROR, destX,
                        destY, Graphics.TOP | Graphics.LEFT);
                return;
            case 2:
                g.clipRect(destX, destY, regionWidth, regionHeight);
                g.drawRegion(baseImage, regionSrcX, regionSrcY, regionWidth, regionHeight, Sprite.TRANS_MIRROR_ROT180, destX,
                        destY, Graphics.TOP | Graphics.LEFT);
                return;
            case 3:
                g.clipRect(destX, destY, regionWidth, regionHeight);
                g.drawRegion(baseImage, regionSrcX, regionSrcY, regionWidth, regionHeight, Sprite.TRANS_ROT180, destX,
                        destY, Graphics.TOP | Graphics.LEFT);
                return;
        }
    }

    /**
     * Same shift-and-clip method as transform 0 above, but the clip is reset afterwards to the 240
     * by 320 rectangle at the origin.
     */
    static void drawRegion(Graphics graphics, int imageX, int imageY,
            int clipWidth, int clipHeight, int drawX, int drawY, Image image)
    {
        graphics.setClip(drawX, drawY, clipWidth, clipHeight);
        graphics.drawImage(image, drawX - imageX, drawY - imageY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Returns how many leading characters form the first line, or 0 when the whole text fits with
     * no splitter. A splitter ends the line and is counted in it; a character that overflows
     * starts the next line. The first character is always taken, even if too wide, so splitText
     * always advances. trim_splitter is not read.
     */
    private static int measureLine(String text, Font font, int max_size,
            char splitter, boolean trim_splitter)
    {
        int next_index = 0;
        char current_char;
        int current_size = 0;
        // next_index trails one behind i, so an overflow at character i returns i, the characters
        // before it, and a splitter at i returns i + 1, the splitter included. With every
        // character 6 pixels wide and max_size 20, "abcdef" reaches 24 at i = 3 and returns 3,
        // giving "abc".
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == splitter)
                return (i == 0) ? next_index + 1 : next_index + 2;
            current_char = text.charAt(i);
            current_size += font.charWidth(current_char);
            // Strictly greater, so a line whose width equals max_size exactly still fits.
            if (current_size > max_size)
                return next_index + 1;
            next_index = i;
        }
        return 0;
    }

    static String[] splitText(String string, Font font, int max_size,
            char splitter)
    {
        String tmp;
        Vector base = new Vector();
        int split_result_len = 0;
        // Each pass cuts one line off the front; measureLine returns 0 once the rest fits without
        // a splitter, and that rest becomes the last line, so the result always has one element at
        // least, a single empty string for empty input.
        while ((split_result_len = measureLine(string, font, max_size, splitter, false)) != 0)
        {
            // A splitter ending a line is dropped from the stored text but still cut from the
            // remainder: "ab|cd" with '|' gives "ab" and "cd".
            if (string.charAt(split_result_len - 1) == splitter)
                tmp = string.substring(0, split_result_len - 1);
            else
                tmp = string.substring(0, split_result_len);
            base.addElement(tmp);
            string = string.substring(split_result_len, string.length());
        }
        base.addElement(string);
        String final_result[] = new String[base.size()];
        base.copyInto(final_result);
        base.removeAllElements();
        return final_result;
    }

    /**
     * Wraps after last to 0, so with last 3 the sequence from 2 runs 2, 3, 0; first is not read.
     */
    static int nextIndex(int first, int last, int current)
    {
        return (current == last) ? 0 : (current + 1);
    }

    /**
     * Wraps from 0 to last; first is not read.
     */
    static int prevIndex(int first, int last, int current)
    {
        return (current == 0) ? last : (current - 1);
    }

    /**
     * Writes level, selectedItem, score and lives as four big-endian ints, sixteen bytes, into
     * record 1 of the named store, creating the store when absent. On success level and
     * selectedItem are reset to 0; any exception is printed and false returned with the counters
     * untouched.
     */
    public static boolean saveGame(String file_name)
    {
        byte[] o = null;
        try
        {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            ds.writeInt(MainCanvas.level);
            ds.writeInt(MainCanvas.selectedItem);
            ds.writeInt(MainCanvas.score);
            ds.writeInt(MainCanvas.lives);
            o = bs.toByteArray();
            bs.close();
            ds.close();
            RecordStore store = RecordStore.openRecordStore(file_name, true);
            // In a fresh store the first added record gets id 1, the id that setRecord here and
            // getRecord in loadGame address.
            if (store.getNumRecords() == 0)
                store.addRecord(o, 0, o.length);
            else
                store.setRecord(1, o, 0, o.length);
            store.closeRecordStore();
            o = null;
            MainCanvas.level = 0;
            MainCanvas.selectedItem = 0;
            return true;
        }
        catch (Exception e)
        {
            System.out.println("\u5b58\u50a8\u6e38\u620f\u5f02\u5e38 = " + e);
            return false;
        }
    }

    /**
     * Reads the four ints in the order saveGame wrote them. Opening with create set to false
     * throws when no such store exists, so a missing save ends in the catch and returns false.
     */
    public static boolean loadGame(String file_name)
    {
        try
        {
            store = RecordStore.openRecordStore(file_name, false);
            if (store == null)
                return false;
            ByteArrayInputStream bs = new ByteArrayInputStream(
                    store.getRecord(1));
            DataInputStream ds = new DataInputStream(bs);
            MainCanvas.level = ds.readInt();
            MainCanvas.selectedItem = ds.readInt();
            MainCanvas.score = ds.readInt();
            MainCanvas.lives = ds.readInt();
            // A saved lives value of 0 is loaded as 1.
            if (MainCanvas.lives == 0)
                MainCanvas.lives = 1;
            bs.close();
            ds.close();
            store.closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            System.out.println(" load record err:" + e);
            return false;
        }
    }

    /**
     * Format: a short element count, then that many shorts.
     */
    static short[] readShortArray(DataInputStream stream) throws IOException
    {
        short temp[] = null;
        temp = new short[stream.readShort()];
        for (int i = 0; i < temp.length; i++)
            temp[i] = stream.readShort();
        return temp;
    }

    /**
     * Format: a row count as a signed byte, so counts from 0 to 127 are usable, then for each row
     * a short length followed by that many shorts.
     */
    static short[][] readShortArray2D(DataInputStream stream) throws IOException
    {
        short[][] temp = null;
        temp = new short[stream.readByte()][];
        for (int i = 0; i < temp.length; i++)
        {
            temp[i] = new short[stream.readShort()];
            for (int j = 0; j < temp[i].length; j++)
                temp[i][j] = stream.readShort();
        }
        return temp;
    }

    /**
     * Same layout as readShortArray2D, except row lengths and values are single bytes.
     */
    static byte[][] readByteArray2D(DataInputStream stream) throws IOException
    {
        byte[][] temp = null;
        temp = new byte[stream.readByte()][];
        for (int i = 0; i < temp.length; i++)
        {
            temp[i] = new byte[stream.readByte()];
            for (int j = 0; j < temp[i].length; j++)
                temp[i][j] = stream.readByte();
        }
        return temp;
    }

    /**
     * image_id picks a folder from prepend, so loadImage(7, "2") reads /res/statusbar/2.png and id
     * 0 reads straight from /res/; valid ids run 0 to 13. A missing file's IOException is printed
     * and null returned.
     */
    static Image loadImage(int image_id, String image_name)
    {
        try
        {
            String prepend[] =
            {
                "", "game/", "mainmenu/", "map/", "actor/", "effect/", "prop/",
                "statusbar/", "enemy/", "gamemenu/", "tip/", "select/", "snow/", "prelude/"
            };
            image_name = new StringBuffer()
                    .append("/res/").append(prepend[image_id]).append(image_name)
                    .append(".png").toString();
            return Image.createImage(image_name);
        }
        catch (IOException ex)
        {
            System.out.println(
                    new StringBuffer().append("createImage er name = ")
                    .append(image_name).append(" ex = ").append(ex).toString());
            return null;
        }
    }

}
