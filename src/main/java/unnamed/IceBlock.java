package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IceBlock
{
    static IceBlock[] blocks;
    int posX, posY, gridX, gridY, health;
    private int velX;
    private int velY;
    int type;
    int direction;
    boolean visible, spike, moving, flat, showShadow = true;
    private static Image[] bodyImages = new Image[13];
    static Image[] shadowImages = new Image[11];
    static int bombCount;
    private static Vector objects = new Vector();
    private static byte[] mapData;

    static void loadMap(int level)
    {
        DataInputStream rawStream = new DataInputStream(
                "".getClass().getResourceAsStream(
                        new StringBuffer().append("/res/scene/").append(level).append(".mf").toString()));
        try
        {
            // Map file layout is three sections, each a count byte followed by that many bytes:
            // map cells, then Enemy.spawnData, then Player.startCell. Counts are signed bytes, so a
            // section holds at most 127 entries.
            mapData = new byte[rawStream.readByte()];
            for (int i = 0; i < mapData.length; i++)
                mapData[i] = rawStream.readByte();
            Enemy.spawnData = new byte[rawStream.readByte()];
            for (int m = 0; m < Enemy.spawnData.length; m++)
                Enemy.spawnData[m] = rawStream.readByte();
            Player.startCell = new byte[rawStream.readByte()];
            for (int n = 0; n < Player.startCell.length; n++)
                Player.startCell[n] = rawStream.readByte();
            rawStream.close();
            System.gc();
        } catch (Exception e) {
            // A read error is only printed; arrays assigned before the failure keep their new
            // contents.
            System.out.println(new StringBuffer().append("readMapData ex = ").append(e).toString());
        }
    }

    static void initObjects()
    {
        objects = new Vector();
        //类型不大于5且不为0、3的格子置为空(-1)
        for (int i = 0; i < mapData.length; i++)
        {
            // Types 1, 2, 4 and 5, and any negative value, are cleared to -1, so only 0, 3 and
            // values above 5 become blocks. This rewrites mapData in place; running it again gives
            // the same result.
            if ((mapData[i] > 5) || ((mapData[i] == 0) || (mapData[i] == 3)))
                continue;
            mapData[i] = -1;
        }
        for (int m = 0; m < mapData.length; m++)
        {
            if (mapData[m] == -1)
                continue;
            IceBlock block = new IceBlock();
            block.visible = true;
            block.type = mapData[m];
            // Adds type 3 blocks to the current bombCount; this method does not reset it.
            if (block.type == 3)
                bombCount += 1;
            // Types 11 and 12 are flat and shadowless. Type 11 is also a spike and turns
            // into 12 once hit (see updateAll).
            if ((block.type == 11) || (block.type == 12))
            {
                block.showShadow = false;
                block.flat = true;
            }
            if (block.type == 11)
                block.spike = true;
            // The map is 8 cells wide in row-major order, with 24 px cells and the grid origin at
            // (24, 72). Index 13 gives grid (5, 1) and pixel (144, 96).
            block.gridX = (m % 8);
            block.gridY = (m / 8);
            block.posX = (24 + 24 * block.gridX);
            block.posY = (72 + 24 * block.gridY);
            objects.addElement(block);
            block.health = 3;
        }
        blocks = new IceBlock[objects.size()];
        objects.copyInto(blocks);
        objects = null;
    }

    final boolean overlaps(Sprite sprite)
    {
        // Treats the sprite as a 24x24 box centred on pixelX with its bottom edge at pixelY. Boxes
        // that only share an edge do not overlap.
        int i = sprite.pixelX - 12;
        int j = sprite.pixelY - 24;
        return !((posX >= i + 24) || (posY >= j + 24) || (i >= posX + 24) || (j >= posY + 24));
    }

    static void drawAll(Graphics graphics)
    {
        // Flat blocks are drawn before everything else, so all row-sorted objects appear in front
        // of them.
        for (int i = 0; i < 9; i++)
            for (int m = 0; m < blocks.length; m++)
                if (blocks[m].flat)
                    blocks[m].draw(graphics);
        //画影子
        for (int i = 0; i < MainCanvas.enemies.length; i++)
            if ((!MainCanvas.enemies[i].flying) && (MainCanvas.enemies[i].alive))
            {
                // Enemy shadows go down before the rows so every row's content covers them, with
                // the shadow's bottom centre one pixel below the enemy.
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(ResourceLoader.shadowImage, MainCanvas.enemies[i].pixelX,
                        -1 + MainCanvas.enemies[i].pixelY + 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
        //按行从上到下绘制
        for (int i = 0; i < 9; i++)
        {
            for (int m = 0; m < Pickup.pickups.length; m++)
                if (Pickup.pickups[m].gridY == i)
                    Pickup.pickups[m].draw(graphics);
            for (int m = 0; m < blocks.length; m++)
                if ((blocks[m].gridY == i) && (!blocks[m].flat))
                    blocks[m].draw(graphics);
            for (int m = 0; m < FallingBomb.pool.length; m++)
                if ((FallingBomb.pool[m].alive) && (FallingBomb.pool[m].row == i))
                    FallingBomb.pool[m].paint(graphics);
            for (int m = 0; m < MainCanvas.enemies.length; m++)
                if ((MainCanvas.enemies[m].row == i) && (MainCanvas.enemies[m].alive)
                        && (!MainCanvas.enemies[m].flying))
                    MainCanvas.enemies[m].render(graphics);
            if ((MainCanvas.player.row != i) || (MainCanvas.player.state == Player.STATE_DEAD))
                continue;
            MainCanvas.player.draw(graphics);
        }
        // An enemy in the player's cell and lower on screen is drawn a second time so it ends up in
        // front of the player.
        for (int i = 0; i < MainCanvas.enemies.length; i++)
            if ((!MainCanvas.enemies[i].flying)
                    && (MainCanvas.player.column == MainCanvas.enemies[i].column)
                    && (MainCanvas.player.row == MainCanvas.enemies[i].row)
                    && (MainCanvas.player.pixelY < MainCanvas.enemies[i].pixelY))
                MainCanvas.enemies[i].render(graphics);
    }

    static void updateAll()
    {
        for (int i = 0; i < blocks.length; i++)
        {
            IceBlock block;
            if (!(block = blocks[i]).moving)
                continue;
            // Blocks move 8 px per update, so crossing a 24 px cell takes 3 updates.
            block.posX += block.velX;
            block.posY += block.velY;
            // Integer division truncates, so the cell changes at different points by direction.
            // Moving left from posX 48 to 40 gives gridX 0 at once, while moving right from 48 to
            // 56 keeps gridX 1 until posX reaches 72.
            block.gridX = ((block.posX - 24) / 24);
            block.gridY = ((block.posY - 72) / 24);
            //只在对齐格子时检测
            if (((block.posX - 24) % 24 != 0) || ((block.posY - 72) % 24 != 0))
                continue;
            // Among types up to 5, only 0 and 3 reach this point, because initObjects turns the
            // others into empty cells. A moving block that enters a spike's cell disappears,
            // and the spike becomes a plain type 12 flat block. Flat blocks never stop canMove,
            // which is why a moving block can reach a spike's cell at all.
            if (block.type <= 5)
                for (int m = 0; m < blocks.length; m++)
                    if ((blocks[m].spike) && (block.gridX == blocks[m].gridX)
                            && (block.gridY == blocks[m].gridY))
                    {
                        SoundManager.playEffect(7);
                        block.vanish();
                        block.stopMoving();
                        blocks[m].type = 12;
                        blocks[m].spike = false;
                    }
            if (!block.canMove())
            {
                block.stopMoving();
                continue;
            }
        }
        // The end-of-move check runs only once no block is moving and no combo is shown. A
        // comboCount of 2 or more shows the combo for 20 ticks; otherwise the count is cleared.
        for (int i = 0; i < blocks.length; i++)
            if ((blocks[i].moving) || (MainCanvas.comboShown))
                return;
        if (MainCanvas.comboCount >= 2)
        {
            MainCanvas.comboShown = true;
            MainCanvas.comboTimer = 20;
            return;
        }
        MainCanvas.comboCount = 0;
    }

    private void draw(Graphics graphics)
    {
        if (visible)
        {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(bodyImages[type], posX, posY, Graphics.TOP | Graphics.LEFT);
            // shadowImages only covers types 0 to 10. Types 11 and 12 never index it because
            // initObjects turns their shadow off. Anchored at its top centre, the shadow sits
            // centred directly above the block, with its bottom edge on the block's top.
            if (showShadow)
                graphics.drawImage(shadowImages[type], posX + 12,
                        posY - shadowImages[type].getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Directions are 0 up, 1 down, 2 left, 3 right, matching startMoving. Movement stops at the
     * edge of the 8x9 board and at any visible, non-flat block in the next cell. Flat and hidden
     * blocks do not block.
     */
    final boolean canMove()
    {
        boolean flag = false;
        switch (direction)
        {
            case 0:
                if (gridY == 0)
                    flag = true;
                break;
            case 1:
                if (gridY == 8)
                    flag = true;
                break;
            case 2:
                if (gridX == 0)
                    flag = true;
                break;
            case 3:
                if (gridX == 7)
                    flag = true;
                break;
        }
        if (flag)
            return false;
        switch (direction)
        {
            case 0:
                for (int i = 0; i < blocks.length; i++)
                    if ((blocks[i].visible) && (gridX == blocks[i].gridX)
                            && (gridY == blocks[i].gridY + 1) && (!blocks[i].flat))
                        return false;
                break;
            case 1:
                for (int i = 0; i < blocks.length; i++)
                    if ((blocks[i].visible) && (gridX == blocks[i].gridX)
                            && (gridY == blocks[i].gridY - 1) && (!blocks[i].flat))
                        return false;
                break;
            case 2:
                for (int i = 0; i < blocks.length; i++)
                    if ((blocks[i].visible) && (gridY == blocks[i].gridY)
                            && (gridX == blocks[i].gridX + 1) && (!blocks[i].flat))
                        return false;
                break;
            case 3:
                for (int i = 0; i < blocks.length; i++)
                    if ((blocks[i].visible) && (gridY == blocks[i].gridY)
                            && (gridX == blocks[i].gridX - 1) && (!blocks[i].flat))
                        return false;
        }
        return true;
    }

    final void startMoving()
    {
        moving = true;
        // Sets one axis only; stopMoving has zeroed both, so the other axis stays 0.
        switch (direction)
        {
            case 0:
                velY = -8;
                return;
            case 1:
                velY = 8;
                return;
            case 2:
                velX = -8;
                return;
            case 3:
                velX = 8;
        }
    }

    private void stopMoving()
    {
        velY = (velX = 0);
        moving = false;
    }

    /**
     * Gives 100 points and spawns an effect at the block's bottom centre: kind 0 for types up to 2,
     * kind 1 for the rest.
     */
    final void vanish()
    {
        visible = false;
        MainCanvas.addScore(100);
        if (type <= 2)
        {
            Effect.spawn(posX + 12, posY + 24, 0, gridX, gridY);
            return;
        }
        Effect.spawn(posX + 12, posY + 24, 1, gridX, gridY);
    }

    static void loadImages()
    {
        // Only empty slots are loaded, so repeated calls reuse images. Files are map/b0 to b12 and
        // map/t0 to t10.
        for (int i = 0; i < bodyImages.length; i++)
            if (bodyImages[i] == null)
                bodyImages[i] = ResourceLoader.loadImage(3, new StringBuffer().append("b")
                        .append(i).toString());
        for (int i = 0; i < shadowImages.length; i++)
            if (shadowImages[i] == null)
                shadowImages[i] = ResourceLoader.loadImage(3,
                        new StringBuffer().append("t").append(i).toString());
    }
}
