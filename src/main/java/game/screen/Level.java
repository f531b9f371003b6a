/*
 * Keeps one selectable role: its id, four skill entries, unlock flag and gender, plus the state of
 * its sprite animation drawn from the shared roleData frame cache. setPhaseLoop picks a phase's
 * frame range from phaseTable. For some roles that range is replaced according to the side last
 * passed to drawFrontAndAnimate. drawFrontAndAnimate draws the current frame and advances it,
 * while drawBack draws the same frame without advancing. pickString returns a random non-empty
 * line from one quarter of the role's speech table.
 */
package game.screen;

import app.audio.GameCanvas;
import app.frame.FrameCache;
import javax.microedition.lcdui.Graphics;

public final class Level
{
    private Item[] skills;
    private byte roleId;
    private boolean unlocked;
    private int timeLimit;
    private byte phase;
    /**
     * This is the last side given to drawFrontAndAnimate. setPhaseLoop reads it, so the range a
     * phase gets depends on the side drawn before the call; the constructor's call sees the
     * default 0.
     */
    private byte side;
    private int tick;
    private int rangeStart;
    private int rangeEnd;
    /**
     * Draw counter kept in 0..99. tick moves on only when this is 3 modulo 4, that is, once every
     * fourth draw.
     */
    private int frame;
    /**
     * When set, phases 4 and 5 repeat from a loop start frame instead of returning to phase 0 at
     * the end of their range.
     */
    private boolean loopFlag;
    private boolean female;

    private static final int[] role0SideFrames = {162, 168, 173, 178, 182, 190, 201};
    private static final int[] role7SideFrames = {312, 316, 321, 327, 332, 337, 347};
    /**
     * Restart frame per role for a looping phase: column 1 for phase 5, column 0 for phase 4.
     */
    private static final int[][] loopStartFrames = {{148, 158}, {420, 427}, {231, 236}, {376, 381},
            {110, 115}, {34, 37}, {270, 273}, {298, 310}};
    /**
     * One row per role id, each with seven boundaries. Phase p shows frames from entry p up to
     * entry p+1 minus one, so role 4 phase 2 shows frames 93 to 98.
     */
    private static final int[][] phaseTable = {
            {123, 129, 134, 139, 143, 151, 162},
            {386, 392, 398, 409, 413, 422, 431},
            {201, 207, 214, 221, 230, 235, 240},
            {347, 355, 361, 367, 375, 380, 386},
            {79, 84, 93, 99, 109, 114, 123},
            {0, 3, 7, 22, 31, 36, 41},
            {240, 243, 251, 254, 267, 272, 277},
            {277, 281, 286, 292, 297, 302, 312}
    };

    public Level(byte type)
    {
        roleId = type;
        // Only a role id of 0 or below yields a limit of 0 and so starts unlocked.
        timeLimit = type * 500;
        unlocked = timeLimit <= 0;
        setPhaseLoop((byte) 0, false);

        skills = new Item[4];
        for (int i = 0; i < skills.length; i++)
        {
            // Tier 1 is skipped. Role 3 gets indices 3, 19, 27 and 35, which are tiers 0, 2, 3 and
            // 4 of the item tables.
            skills[i] = new Item(8 * (i > 0 ? i + 1 : i) + type);
        }

        switch (type)
        {
            case 0:
            case 2:
            case 5:
            case 7:
                female = false;
                break;
            case 1:
            case 3:
            case 4:
            case 6:
                female = true;
                break;
        }
    }

    public final void drawIcon(Graphics g, int x, int y, int anchor, boolean dimmed)
    {
        if (!dimmed)
        {
            g.drawImage(GameAssets.headSheet.getRawImage(roleId), x, y, anchor);
        }
        else
        {
            g.drawImage(GameAssets.headSheet.getImage(roleId, (byte) -1, 50), x, y, anchor);
        }
    }

    /**
     * Portraits sit at index 4 plus the role id. Direction 0 draws the mirrored image through
     * GameCanvas; any other value draws it as is.
     */
    public final void drawPortrait(Graphics g, int x, int y, int anchor, byte direction)
    {
        if (direction == 0)
        {
            GameCanvas.drawMirrored(GameAssets.chooseSheet.getRawImage(4 + roleId), x, y, anchor);
        }
        else
        {
            g.drawImage(GameAssets.chooseSheet.getRawImage(4 + roleId), x, y, anchor);
        }
    }

    /**
     * Draws the frame at rangeStart + tick without advancing the animation or storing side. y is
     * not used: the frame's bottom is placed at 177, moved by getYOffset only on side 1.
     */
    public final void drawBack(int x, int y, byte side)
    {
        int drawX = x;
        GameAssets.roleData.selectFrame(rangeStart + tick);

        if (side == 2)
        {
            // Side is never 1 inside this branch, so the offset always applies. This works out to
            // drawX = x - (originX - width + 24 - getXOffset()).
            drawX = drawX - (GameAssets.roleData.getOriginX() - GameAssets.roleData.getWidth() + 25 + 5 - 6 -
                    (side != 1 ? getXOffset() : 0));
        }
        else if (side == 0)
        {
            // Example: role 0 with a 40-pixel-wide frame gives drawX = x - (40 - 30 + 10) = x -
            // 20.
            drawX = drawX - (GameAssets.roleData.getWidth() - 25 - 5 + (side != 1 ? getXOffset() : 0));
        }
        else
        {
            drawX -= GameAssets.roleData.getWidth();
        }

        int drawY = 177 - GameAssets.roleData.getHeight() +
                (side == 1 ? getYOffset() : 0);
        GameAssets.roleData.draw(drawX, drawY, side == 2 ? 2 : 0, true);
    }

    /**
     * Stores side for later setPhaseLoop calls, draws the current frame with its bottom at y plus
     * a role offset, then advances the animation.
     */
    public final void drawFrontAndAnimate(int x, int y, byte side)
    {
        this.side = side;
        GameAssets.roleData.selectFrame(rangeStart + tick);

        int drawX = x;
        int drawY;
        FrameCache frameData = GameAssets.roleData;

        if (side == 2)
        {
            drawX = drawX - (GameAssets.roleData.getOriginX() - GameAssets.roleData.getWidth() + 25 + 5 - 6 -
                    (side != 1 ? getXOffset() : 0));
        }
        else if (side == 0)
        {
            drawX = drawX - (frameData.getWidth() - 25 - 5 + (side != 1 ? getXOffset() : 0));
        }
        else
        {
            drawX -= frameData.getWidth();
        }
        drawY = y - frameData.getHeight();

        // Default vertical shift: roles 0 and 7 move up 10 pixels, role 5 moves down 3, others
        // stay put. Side 1 replaces this with getYOffset.
        int baseOffsetY = 0;

        switch (roleId)
        {
            case 0:
            case 7:
                baseOffsetY = -10;
                break;
            case 5:
                baseOffsetY = 3;
                break;
        }

        if (side == 1)
        {
            baseOffsetY = getYOffset();
        }

        frameData.draw(drawX, drawY + baseOffsetY, side == 2 ? 2 : 0, false);

        // 100 is a multiple of 4, so the wrap keeps the four-draw step even: draw 99 advances, and
        // the next advance comes at 3.
        frame += 1;
        frame %= 100;

        if (frame % 4 == 3)
        {
            tick += 1;

            // At the end of a range, phase 0 restarts at its first frame. Phases 4 and 5 repeat
            // only when loopFlag is set, and every other phase drops back to phase 0.
            if (tick >= rangeEnd - rangeStart)
            {
                if (phase == 0)
                {
                    tick = 0;
                    return;
                }

                if (phase == 5 || phase == 4)
                {
                    if (!loopFlag)
                    {
                        setPhaseLoop((byte) 0, false);
                        return;
                    }
                }
                else
                {
                    setPhaseLoop((byte) 0, false);
                    return;
                }

                // rangeEnd is kept, so only the tail repeats. On side 1, role 0 phase 4 covers
                // 143..150 and then loops over 148..150.
                tick = 0;
                rangeStart = loopStartFrames[roleId][phase == 5 ? 1 : 0];

                if (side == 1)
                {
                    switch (roleId)
                    {
                        case 5:
                            if (phase == 4)
                            {
                                rangeStart = 57;
                            }
                            break;
                    }
                }
                else if (side == 0 || side == 2)
                {
                    switch (roleId)
                    {
                        case 0:
                            if (phase == 4)
                            {
                                rangeStart = 187;
                            }
                            else
                            {
                                rangeStart = 197;
                            }
                            break;
                        case 7:
                            if (phase == 4)
                            {
                                rangeStart = 335;
                            }
                            else
                            {
                                rangeStart = 338;
                            }
                            break;
                    }

                    if (side == 2)
                    {
                        switch (roleId)
                        {
                            case 5:
                                if (phase == 4)
                                {
                                    rangeStart = 77;
                                    return;
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Vertical offset for side 1: role 0 lifts 3 pixels; role 6 drops 7 once phase 5 is past its
     * first frame and lifts 3 otherwise; all other roles drop 4.
     */
    private int getYOffset()
    {
        switch (roleId)
        {
            case 0:
                return -3;
            case 6:
                if (phase == 5 && tick != 0)
                {
                    return 7;
                }
                else
                {
                    return -3;
                }
            default:
                return 4;
        }
    }

    /**
     * Horizontal offset used in the side 0 and side 2 placements; roles not listed get 0.
     */
    private int getXOffset()
    {
        switch (roleId)
        {
            case 0:
                return 10;
            case 3:
                return 3;
            case 4:
                return -5;
            case 5:
                return 5;
            case 7:
                return 5;
            default:
                return 0;
        }
    }

    public final boolean isFemale()
    {
        return female;
    }

    public final byte getRoleId()
    {
        return roleId;
    }

    /**
     * Returns the field's array itself, so changes to its entries are seen by this Level.
     */
    public final Item[] getSkills()
    {
        return skills;
    }

    public final boolean isEnabled()
    {
        return unlocked;
    }

    public final void setPhase(byte newPhase)
    {
        setPhaseLoop(newPhase, false);
    }

    /**
     * Phases outside 0..5 are ignored and the current animation continues. Phase 5 is the highest
     * because its end is entry 6 of the seven-entry rows.
     */
    public final void setPhaseLoop(byte phase, boolean loop)
    {
        if (phase < 0 || phase > 5)
        {
            return;
        }

        // On side 1, roles 1 and 5 show phase 1 in place of phase 2.
        if (side == 1 && phase != 0)
        {
            switch (roleId)
            {
                case 1:
                    if (phase == 2)
                    {
                        phase = 1;
                    }
                    break;
                case 5:
                    if (phase == 2)
                    {
                        phase = 1;
                    }
                    break;
            }
        }

        this.phase = phase;
        // Resetting both counters makes the next draw show the new range's first frame and
        // restarts the four-draw step.
        frame = 0;
        tick = 0;
        rangeStart = phaseTable[roleId][phase];
        rangeEnd = phaseTable[roleId][phase + 1];

        // Role 5 has fixed ranges per side. On side 1, phase 2 has already become 1 and so gets
        // frames 41..44.
        if (roleId == 5)
        {
            if (side == 2)
                {
                    if (phase == 2)
                    {
                        rangeStart = 59;
                        rangeEnd = 74;
                    }
                    else if (phase == 4)
                    {
                        rangeStart = 74;
                        rangeEnd = 79;
                    }
                }
                else if (side == 1)
                {
                    if (phase == 1)
                    {
                        rangeStart = 41;
                        rangeEnd = 45;
                    }
                    else if (phase == 3)
                    {
                        rangeStart = 45;
                        rangeEnd = 54;
                    }
                    else if (phase == 4)
                    {
                        rangeStart = 54;
                        rangeEnd = 59;
                    }
                }
        }
        else if (roleId == 7)
        {
            if (side == 0 || side == 2)
            {
                rangeStart = role7SideFrames[phase];
                rangeEnd = role7SideFrames[phase + 1];
            }
        }
        else if (roleId == 0 && (side == 0 || side == 2))
        {
            rangeStart = role0SideFrames[phase];
            rangeEnd = role0SideFrames[phase + 1];
        }

        loopFlag = loop;
    }

    public final void setEnabled(boolean enabled)
    {
        unlocked = enabled;
    }

    /**
     * The role's speech table is split into four quarters of lineCount / 4 lines. Types 1 and 2
     * share the first quarter, types 3 to 5 take the next three, type 0 returns null, and other
     * types draw with both bounds 0. Example: 20 lines give count 5, so type 4 draws between
     * indices 10 and 14. The range must hold a non-empty line, because the loop repeats until it
     * draws one.
     */
    public final String pickString(byte type)
    {
        if (type == 0)
        {
            return null;
        }

        String result;
        int count = GameAssets.speechTables[roleId].lineCount / 4;
        int start = 0;
        int end = 0;

        if (type == 1 || type == 2)
        {
            start = 0;
            end = count - 1;
        }
        else if (type == 3)
        {
            start = count;
            end = (count << 1) - 1;
        }
        else if (type == 4)
        {
            start = count << 1;
            end = count * 3 - 1;
        }
        else if (type == 5)
        {
            start = count * 3;
            end = (count << 2) - 1;
        }

        // draw random entries from the range until a non-empty one comes up
        while ((result = GameAssets.speechTables[roleId].lineAt(GameCanvas.randomInt(start, end))).equals(""))
        {
            ;
        }

        return result;
    }
}
