/*
 * Rolls a drop for one room when constructed and keeps it, together with whether it has been
 * looted. The roll from GameCanvas.randomInt(0, 99) is compared against a fixed ladder of
 * thresholds. Each band yields a drop type and a count, with the type and count values differing
 * per room. Callers read the outcome through the getters, call markLooted once it is taken, and
 * call render to draw the matching sprite cell.
 */
package game.screen;

import app.audio.GameCanvas;

public final class RandomDrop implements DropRates
{
    private byte room;
    /**
     * Set only by markLooted; nothing here clears it.
     */
    private boolean looted;
    private int dropType;
    private int dropCount;

    public RandomDrop(byte roomIndex)
    {
        room = roomIndex;

        // While MainScreen is inactive, the roll is skipped and the drop is fixed at type -1 with
        // count 1000.
        if (!MainScreen.isActive)
        {
            dropType = -1;
            dropCount = 1000;
        }
        else
        {
            // Every room splits the roll at 1, 3, 6, 10, 35, 60, 80, 90 and 95. The first four
            // bands give that room's item types with counts 1 to 4, and 10..34 gives type 18.
            // 35..94 gives type -1 with a count that grows per band, and 95 and up give a
            // room-specific type with count 5.
            int roll = GameCanvas.randomInt(0, 99);

            // Rooms other than 0 to 3 match no case and keep type 0 and count 0.
            switch (room)
            {
                // Room 0 uses types 4 down to 1 and a top band of type 0. For example, roll 72
                // passes 60 but not 80, giving type -1 with count 5.
                case 0:
                    if (roll < 1)
                    {
                        dropType = 4;
                        dropCount = 1;
                    }
                    else if (roll < 3)
                    {
                        dropType = 3;
                        dropCount = 2;
                    }
                    else if (roll < 6)
                    {
                        dropType = 2;
                        dropCount = 3;
                    }
                    else if (roll < 10)
                    {
                        dropType = 1;
                        dropCount = 4;
                    }
                    else if (roll < 35)
                    {
                        dropType = 18;
                        dropCount = 1;
                    }
                    else if (roll < 60)
                    {
                        dropType = -1;
                        dropCount = 1;
                    }
                    else if (roll < 80)
                    {
                        dropType = -1;
                        dropCount = 5;
                    }
                    else if (roll < 90)
                    {
                        dropType = -1;
                        dropCount = 10;
                    }
                    else if (roll < 95)
                    {
                        dropType = -1;
                        dropCount = 30;
                    }
                    else
                    {
                        dropType = 0;
                        dropCount = 5;
                    }
                    break;
                // Room 1 shifts the item types to 9 down to 6, with a top band of type 5. Type 18
                // comes with count 2, and type -1 counts run from 5 to 50.
                case 1:
                    if (roll < 1)
                    {
                        dropType = 9;
                        dropCount = 1;
                    }
                    else if (roll < 3)
                    {
                        dropType = 8;
                        dropCount = 2;
                    }
                    else if (roll < 6)
                    {
                        dropType = 7;
                        dropCount = 3;
                    }
                    else if (roll < 10)
                    {
                        dropType = 6;
                        dropCount = 4;
                    }
                    else if (roll < 35)
                    {
                        dropType = 18;
                        dropCount = 2;
                    }
                    else if (roll < 60)
                    {
                        dropType = -1;
                        dropCount = 5;
                    }
                    else if (roll < 80)
                    {
                        dropType = -1;
                        dropCount = 10;
                    }
                    else if (roll < 90)
                    {
                        dropType = -1;
                        dropCount = 30;
                    }
                    else if (roll < 95)
                    {
                        dropType = -1;
                        dropCount = 50;
                    }
                    else
                    {
                        dropType = 5;
                        dropCount = 5;
                    }
                    break;
                // Room 2 uses types 14 down to 11 with a top band of type 10. Type 18 comes with
                // count 3, and type -1 counts run from 50 to 500.
                case 2:
                    if (roll < 1)
                    {
                        dropType = 14;
                        dropCount = 1;
                    }
                    else if (roll < 3)
                    {
                        dropType = 13;
                        dropCount = 2;
                    }
                    else if (roll < 6)
                    {
                        dropType = 12;
                        dropCount = 3;
                    }
                    else if (roll < 10)
                    {
                        dropType = 11;
                        dropCount = 4;
                    }
                    else if (roll < 35)
                    {
                        dropType = 18;
                        dropCount = 3;
                    }
                    else if (roll < 60)
                    {
                        dropType = -1;
                        dropCount = 50;
                    }
                    else if (roll < 80)
                    {
                        dropType = -1;
                        dropCount = 100;
                    }
                    else if (roll < 90)
                    {
                        dropType = -1;
                        dropCount = 300;
                    }
                    else if (roll < 95)
                    {
                        dropType = -1;
                        dropCount = 500;
                    }
                    else
                    {
                        dropType = 10;
                        dropCount = 5;
                    }
                    break;
                // Room 3 uses types 17 down to 14 with a top band of type 13; 14 and 13 repeat
                // room 2's highest types. Type 18 comes with count 4, and type -1 counts run from
                // 500 to 3000.
                case 3:
                    if (roll < 1)
                    {
                        dropType = 17;
                        dropCount = 1;
                    }
                    else if (roll < 3)
                    {
                        dropType = 16;
                        dropCount = 2;
                    }
                    else if (roll < 6)
                    {
                        dropType = 15;
                        dropCount = 3;
                    }
                    else if (roll < 10)
                    {
                        dropType = 14;
                        dropCount = 4;
                    }
                    else if (roll < 35)
                    {
                        dropType = 18;
                        dropCount = 4;
                    }
                    else if (roll < 60)
                    {
                        dropType = -1;
                        dropCount = 500;
                    }
                    else if (roll < 80)
                    {
                        dropType = -1;
                        dropCount = 1000;
                    }
                    else if (roll < 90)
                    {
                        dropType = -1;
                        dropCount = 1500;
                    }
                    else if (roll < 95)
                    {
                        dropType = -1;
                        dropCount = 3000;
                    }
                    else
                    {
                        dropType = 13;
                        dropCount = 5;
                    }
            }
        }

        // Every drop starts unlooted, whichever branch ran.
        looted = false;

        (new StringBuffer()).append("dropType = ").append(dropType).toString();
        (new StringBuffer()).append("dropNum = ").append(dropCount).toString();
    }

    /**
     * Draws one 30 by 25 cell of effect image 10: source x 0 before looting, 30 after.
     */
    public final void render(int x, int y)
    {
        MainScreen.drawImageClipped(GameAssets.effectSheet.getRawImage(10), x, y,
                looted ? 30 : 0, 0, 30, 25);
    }

    public final int getDropType()
    {
        return dropType;
    }

    public final int getDropCount()
    {
        return dropCount;
    }

    public final boolean isLooted()
    {
        return looted;
    }

    /**
     * One-way change: from now on, render shows the looted cell and isLooted returns true.
     */
    public final void markLooted()
    {
        looted = true;
    }
}
