package game.screen;

import app.audio.GameCanvas;
import app.audio.TextPager;
import app.render.IconRenderer;
import java.util.Calendar;
import javax.microedition.lcdui.Graphics;

/*
 * The card table screen: speech bubbles of the computer players, round
 * setup, and saving and loading of the table's progress.
 */
public final class BoardScreen
{
    public static boolean[] flags = new boolean[6];

    public  Level[]       cardSlots;
    private Level[]       activePlayers;
    private GameBoard     board;
    private RandomDrop[]  tiles;
    public  LevelBadge[]  inventory;

    private IconRenderer  cardRenderer;
    private int[][]       boardOverlay;

    private boolean       ready;
    private boolean       actionTaken;
    private boolean       paused;
    private int           dealtCount;
    public  int           cursor;
    private int           lastDrawn;
    public  int           mode   = 0;
    private int           selectedIndex;
    private boolean[]     handMask;
    private int           frameCount;
    private int           animFrame2;
    private int           currentRow;
    private int           animPhase;
    /** Positions in messageText where the text colour switches. */
    private int[]         cardValues;
    /** Line layout of messageText: [0] is the line count, then the line lengths. */
    private byte[]        cardFlags;
    private int           callCount;
    private int           mode2;
    private int           deckSize;
    private int           discardSize;
    private int[]         cardTypes;
    private int[]         slotValues;
    private int[]         slotFlags;
    private int[]         delayTimers;
    private int           levelCarry;
    private int[]         rowW;
    private int[]         rowH;
    private int[]         rowX;        // bubble of each slot shown when > -1
    private int[]         rowY;        // bubble frame of each slot
    private int[]         slotAnchors; // bubble position of each slot, x << 16 | y
    private int           firstVisibleRow;
    private int           idleTicks;   // frames since the last speech bubble
    private int           animTick;
    private int           hintIndex;
    private int           cardCursor;
    private int           bonusRoll;
    private int           levelDelta;
    private int           focusIndex = -1;

    private int     state         = -1;
    private int     previousState = -1;
    private boolean animating     = true;

    private MainScreen gameState;
    private TextPager cardDeck   = new TextPager();
    private int offsetX;

    private static boolean deal   = true;
    public static int     freeCanvas;
    /** Index of the music track, see {@link #levelName(int)}. */
    private static int    dealerIndex;
    private int           alpha;
    /** Bubble text, laid out in lines with {@link TextPager}. */
    private String        messageText;
    /** Marker where the bubble text switches colour. */
    private String        messageSeparator;
    private int           fontSize;

    private void setSlotValue(int slot, int value)
    {
        if (slot < 1 || slot > 3)
        {
            return;
        }
        int offset = slot - 1;
        slotValues[offset] = 0;
        if (0 <= value)
        {
            slotValues[offset] = value & 0xFFFF;
        }
        if (0 <= value)
        {
            slotFlags[offset] = 0;
            if (value == 257)
            {
                delayTimers[offset] = -1;
            }
            else
            {
                delayTimers[offset] = 0;
            }
        }
    }

    /** Shows a speech bubble for a slot (1-3); "@" in the message is replaced by a call text. */
    private void showMessage(int slot, String message, int style)
    {
        if (!MainScreen.soundEnabled)
        {
            return;
        }
        if (slot < 1 || slot > 3 || message == null || !MainScreen.soundEnabled)
        {
            return;
        }
        slot--;
        for (int i = 0; i < 3; i++)
        {
            clearSlot(i + 1);
        }
        idleTicks = 0;
        rowX[slot] = 1;
        messageText = message;
        String character = "";
        if (GameBoard.level == 0)
        {
            switch (style)
            {
                case 0:
                    switch (board.best)
                    {
                        case 3:
                            character = "黑桃";
                            break;
                        case 2:
                            character = "红桃";
                            break;
                        case 1:
                            character = "梅花";
                            break;
                        case 0:
                            character = "方片";
                            break;
                        case -1:
                            character = "无主";
                            break;
                    }
                    break;
                case 1:
                    if (discardSize == 0)
                    {
                        switch (cardTypes[(currentRow - discardSize + 4) % 4])
                        {
                            case 1:
                                switch (board.cursor)
                                {
                                    case -1:
                                    case 4:
                                        character = "调主！";
                                        break;
                                    case 3:
                                        character = "黑桃！";
                                        break;
                                    case 2:
                                        character = "红桃！";
                                        break;
                                    case 1:
                                        character = "梅花！";
                                        break;
                                    case 0:
                                        character = "方片！";
                                        break;
                                }
                                if (board.cursor == board.best)
                                {
                                    character = "调主！";
                                    break;
                                }
                                break;
                            case 2:
                            case 3:
                                character = "甩牌！";
                                break;
                            case 4:
                                character = board.phase > 2 ? "拖拉机！" : "对子！";
                                break;
                            case 11:
                                character = "调主！";
                                break;
                            case 14:
                                character = board.phase > 2 ? "主拖！" : "主对！";
                                break;
                        }
                    }
                    else
                    {
                        switch (cardTypes[currentRow])
                        {
                            case -1:
                                character = "随牌！";
                                break;
                            case 1:
                                character = "跟你！";
                                break;
                            case 2:
                            case 3:
                                character = "随啦！";
                                break;
                            case 4:
                                character = board.phase > 2 ? "拖拉机！" : "对子！";
                                break;
                            case 11:
                                character = board.cursor != -1 ? "主杀！" : "跟你！";
                                break;
                            case 14:
                                character = board.cursor != -1 ? "主杀！" : "跟你！";
                                break;
                        }
                    }
                break;
            }
        }
        if (messageText == "@" && character == "")
        {
            clearSlot(slot + 1);
            return;
        }
        if (character != "")
        {
            character = new StringBuffer().append("|").append(character).append("|").toString();
        }
        messageText = replaceAll(messageText, "@", character);
        fontSize = fontSize;
        lastDrawn = lastDrawn;
        alpha = alpha;
        messageText = messageText;
        messageSeparator = "|";
        cardValues = splitIndices();
        cardFlags = TextPager.packLines(messageText, 115, 6);
        rowY[slot] = 0;
    }

    private void clearSlot(int i)
    {
        if (i < 1 || i > 3)
        {
            return;
        }
        rowX[i - 1] = -1;
        rowY[i - 1] = 0;
    }

    /** Lets a random computer player speak after a while without any bubble. */
    private void maybeAutoCall()
    {
        if (!MainScreen.soundEnabled)
        {
            return;
        }
        idleTicks++;
        if (idleTicks >= MAX_IDLE_TICKS && rowX[1] == -1 && rowX[2] == -1 && rowX[0] == -1)
        {
            if (GameCanvas.randomInt(0, 1000) < 1000)
            {
                int i = GameCanvas.randomInt(1, 3);
                activePlayers[i].setPhase(GameCanvas.randomInt(0, 1) == 0 ? (byte) 1 : (byte) 2);
                showMessage(i, pickPhrase(0, i), 0);
            }
        }
    }
    private static final int MAX_IDLE_TICKS = 160;


    private String pickPhrase(int i, int j) {
        switch (i)
        {
            case 0:
                return activePlayers[j].pickString((byte) 1);

            case 1:
                if (GameCanvas.randomInt(0, 10) < 2)
                {
                    return Taunts.comboNames[GameCanvas.randomInt(0, Taunts.comboNames.length - 1)];
                }
                if (board.turns == -1)
                {
                    return Taunts.taunts[GameCanvas.randomInt(2, 5)];
                } else
                if (board.turns == j)
                {
                    return Taunts.taunts[GameCanvas.randomInt(2, 3)];
                } else
                {
                    return Taunts.taunts[GameCanvas.randomInt(4, 5)];
                }

            case 2:
                return Taunts.taunts[6];

            case 3:
                return Taunts.taunts[8];

            case 4:
                return Taunts.taunts[7];

            case 5:
                return activePlayers[j].pickString((byte) 5);

            case 6:
                if (GameCanvas.randomInt(0, 5) < 3)
                {
                    return activePlayers[j].pickString((byte) 3);
                } else
                {
                    return activePlayers[j].pickString((byte) 4);
                }

            case 7:
                return Taunts.taunts[GameCanvas.randomInt(9, 10)];

            case 8:
                activePlayers[j].setPhase((byte) 5);
                return activePlayers[j].pickString((byte) 5);

            case 9:
                activePlayers[j].setPhase((byte) 4);
                return activePlayers[j].pickString((byte) 4);

        }
        return null;
    }

    private void drawSlots(Graphics g)
    {
        if (!MainScreen.soundEnabled)
        {
            return;
        }
        for (int i = 0; i < 3; i++)
        {
            if (rowX[i] > -1)
            {
                int[] display = showAt(g, i + 1, rowY[i]);
				if (rowY[i] > 1)
                {
                    printBody(g, display);
                }
            }
        }

    }

    /** Draws the bubble of a slot (1-3) at the given frame and returns its top-left corner. */
    private int[] showAt(Graphics g, int slot, int frame)
    {
        if (slot < 1 || slot > 3)
        {
            return null;
        }
        slot--;
        int width = 120;
        int x = slotAnchors[slot] >> 16;
        int y = slotAnchors[slot] & 0xffff;
        int height = cardFlags[0] * 22 + 4;
        if (cardFlags[0] == 1)
        {
            width = MainScreen.stringWidth(messageText) + 8;
        }
        if (slot == 0)
        {
            x -= width;
        }
        if (frame == 1)
        {
            width /= 2;
            height /= 2;
            x += width;
            y += height;
        }
        if (frame > 0)
        {
            fillBlended(x, y + 9, width, height - 18, 16777215, 75);
            fillBlended(x + 9, y, width - 18, 9, 16777215, 75);
            fillBlended(x + 9, y + height - 9, width - 18, 9, 16777215, 75);
            g.setColor(0);
            g.drawLine(x, y + 8, x, y + height - 8);
            g.drawLine(x + width - 1, y + 8, x + width - 1, y + height - 8);
            g.drawLine(x + 8, y, x + width - 8, y);
            g.drawLine(x + 8, y + height - 1, x + width - 8, y + height - 1);
            g.setColor(9226751);
            g.drawLine(x + 1, y + 8, x + 1, y + height - 8);
            g.drawLine(x + width - 2, y + 8, x + width - 2, y + height - 8);
            g.drawLine(x + 8, y + 1, x + width - 8, y + 1);
            g.drawLine(x + 8, y + height - 2, x + width - 8, y + height - 2);
            GameAssets.loader.load(16, (byte) -1, 75);
            MainScreen.drawRegion(g, GameAssets.loader.image, x, y, 0, 0, 9, 9);
            MainScreen.drawRegion(g, GameAssets.loader.image, x, y + height - 9, 0, 9, 9, 9);
            MainScreen.drawRegion(g, GameAssets.loader.image, x + width - 9, y, 9, 0, 9, 9);
            MainScreen.drawRegion(g, GameAssets.loader.image, x + width - 9, y + height - 9, 9, 9, 9, 9);
        }
        // bubble tail
        switch (slot)
        {
            case 0:
                GameAssets.loader.load(17, (byte) -1, 75);
                GameCanvas.drawMirrored(GameAssets.loader.image, x + width - 5 - 12, y + height - 2, 20);
                break;
            case 1:
                GameAssets.loader.load(18, (byte) -1, 75);
                g.drawImage(GameAssets.loader.image, x + 5, y + height - 2, 20);
                break;
            case 2:
                GameAssets.loader.load(17, (byte) -1, 75);
                g.drawImage(GameAssets.loader.image, x + 5, y + height - 2, 20);
                break;
        }
        return new int[] { x, y };
    }

    private static String replaceAll(String source, String search, String replacement)
    {
        int index = source.indexOf(search);
        while (index > -1)
        {

            source = source.substring(0, index) + replacement + source.substring(index + 1, source.length());
            index = source.indexOf(search);
        }
        return source;
    }

    /*
     * Prints messageText line by line inside the bubble at pos,
     * switching between two colours at each split position.
     * */
    private void printBody(Graphics g, int[] pos)
    {
        pos[0] += 4;
        pos[1] += 4;
        int currentX = pos[0];
        int currentY = pos[1];
        int printColor = 1;
        int i = 0;
        for (int line = 0, startIndex = 0; line < cardFlags[0]; line++) // each line
        {
            int sx = currentX;
            startIndex = line != 0 ? startIndex + cardFlags[line] : 0;
            int endIndex = line + 1 < cardFlags[0] ? startIndex + cardFlags[line + 1] : messageText.length();
            if (endIndex >= messageText.length())
            {
                endIndex = messageText.length();
            }
            int sign = startIndex;
            while (cardValues.length > i && endIndex > cardValues[i])
            {
                g.setColor(printColor != 0 ? lastDrawn : alpha);
                printColor = printColor != 0 ? 0 : 1;
                String leftPart = messageText.substring(sign, cardValues[i]);
                g.drawString(leftPart, sx, currentY + fontSize * line, 20);
                sign = cardValues[i];
                sx += MainScreen.stringWidth(leftPart);
                i++;
            }
            if (sign < endIndex)
            {
                g.setColor(printColor != 0 ? lastDrawn : alpha);
                String leftPart = messageText.substring(sign, endIndex);
                g.drawString(leftPart, sx, currentY + fontSize * line, 20);
            }
        }
    }

    /** Removes every separator from messageText and returns where each one stood. */
    private int[] splitIndices()
    {
        int count = 0;
        int i = 0;
        while ((i = messageText.indexOf(messageSeparator, i)) > -1)
        {
            count++;
            i++;
        }
        int[] array = new int[count];
        int start = 0;
        String result = "";
        for (int j = 0; j < count; j++)
        {
            array[j] = messageText.indexOf(messageSeparator, start);
            result += messageText.substring(start, array[j]);
            start = array[j] + 1;
        }
        messageText = result + messageText.substring(start, messageText.length());
        for (int j = 0; j < count; j++)
        {
            array[j] -= j;
        }
        return array;
    }


    private void releaseState()
    {
        setState(2, true);
        board = null;
        cardRenderer = null;
        cardTypes = null;
        slotValues = null;
        slotFlags = null;
        delayTimers = null;
        rowX = null;
        rowY = null;
    }
    /** Resets the three message slots. */
    public final void initSlots()
    {
        slotValues = new int[3];
        slotFlags = new int[3];
        delayTimers = new int[3];
        rowX = new int[3];
        rowY = new int[3];
        for (int i = 0; i < 3; i++)
        {
            rowX[i] = -1;
            rowY[i] = 0;
        }
    }

    /** Sets up a new round for the current game mode. */
    private void initRound()
    {
        boardOverlay = new int[5][5];
        focusIndex = -1;
        board = new BoardState();
        for (int i = 0; i < board.counters.length; i++)
        {
            board.counters[i] = 0;
        }
        cardRenderer = new IconRenderer(GameAssets.cardSheet);
        idleTicks = 0;
        hintIndex = 0;
        currentRow = 0;
        cardCursor = 0;
        animFrame2 = 0;
        animPhase = 0;
        bonusRoll = 0;
        levelDelta = 0;
        mode2 = 0;
        animTick = 0;
        deckSize = 0;
        discardSize = 0;
        callCount = 0;
        cardTypes = new int[4];
        for (int i = 0; i < 4; i++)
        {
            cardTypes[i] = -1;
        }
        slotValues = new int[3];
        slotFlags = new int[3];
        delayTimers = new int[3];
        rowX = new int[3];
        rowY = new int[3];
        for (int i = 0; i < 3; i++)
        {
            rowX[i] = -1;
            rowY[i] = 0;
        }
        for (int i = 0; i < 3; i++)
        {
            clearSlot(i);
        }
        rowW = new int[4];
        for (int i = 0; i < rowW.length; i++)
        {
            rowW[i] = 0;
        }
        rowH = new int[4];
        for (int i = 0; i < rowH.length; i++)
        {
            rowH[i] = 0;
        }
        levelCarry = 0;
        Calendar.getInstance();
        for (int i = 0; i < activePlayers.length; i++)
        {
            activePlayers[i].setPhase((byte) 0);
        }
        switch (gameState.mode)
        {
            case 0:
                setState(29, true);
                mode = 1000;
                linkSlots();
                dealerIndex = GameCanvas.randomInt(0, 3);
                board.pending = 0;
                levelCarry = 0;
                board.lastPick = 3;
                for (int i = 0; i < 2; i++)
                {
                    board.counters[i] = 3 - board.dealValue;
                }
                break;
            case 1:
                setState(3, true);
                MainScreen.playBgm(levelName(dealerIndex));
                board.pending = (byte) GameCanvas.readSaveBits(1393, 0);
                for (int i = 0; i < 2; i++)
                {
                    board.counters[i] = GameCanvas.readSaveBits(1409, i);
                }
                board.lastPick = board.counters[board.pending >= -1 ? board.pending & 1 : board.counters[0]] + board.dealValue;
                levelCarry = GameCanvas.readSaveBits(1441, 0);
                return;
            case 2:
                setState(3, true);
                mode = 1000;
                break;
        }
    }
    private void startRound()
    {
        if (focusIndex >= 0)
        {
            switch (focusIndex)
            {
                case 0:
                    board.setCell(1, 2, 5);
                    break;

                case 1:
                    board.setCell(1, 2, 10);
                    break;

                case 2:
                    board.setCell(1, 2, 13);
                    break;

                case 3:
                    board.setCell(1, 2, 14);
                    break;

                case 4:
                    board.setCell(6, 0, 0);
                    break;

                case 5:
                    board.setCell(1, 4, 5);
                    break;

                case 6:
                    board.setCell(1, 4, 10);
                    break;

                case 7:
                    board.setCell(1, 4, 13);
                    break;

                case 8:
                    board.setCell(1, 4, 14);
                    break;

                case 9:
                    board.setCell(2, 0, 0);
                    break;

                case 10:
                    board.setCell(1, 8, 5);
                    break;

                case 11:
                    board.setCell(1, 8, 10);
                    break;

                case 12:
                    board.setCell(1, 8, 13);
                    break;

                case 13:
                    board.setCell(1, 8, 14);
                    break;

                case 14:
                    board.setCell(3, 0, 0);
                    break;

                case 15:
                    board.setCell(4, 0, 0);
                    break;

                case 16:
                    board.setCell(5, 0, 0);
                    break;
            }
        }
        focusIndex = -1;
        actionTaken = false;
        board.flush();
        board.setCell(0, 0, 0);
        setState(5, true);
        animFrame2 = 0;
        currentRow = board.pending;
        if (currentRow < 0)
        {
            currentRow = 0;
        }
        handMask = new boolean[5];
        for (int i = 0; i < handMask.length; i++)
        {
            handMask[i] = GameCanvas.randomInt(0, 1) == 0;
        }
        hintIndex = 0;
        for (int i = 0; i < 4; i++)
        {
            cardTypes[i] = 0;
        }
        for (int i = 0; i < activePlayers.length; i++)
        {
            activePlayers[i].setPhase((byte) 0);
            clearSlot(i);
        }
    }

	private static String levelName(int i)
	{
		switch (i)
		{
			case 0:
				return "zhuanye";
			case 1:
				return "dashi";
			case 2:
				return "cainiao";
			case 3:
				return "gaoshou";
		}
		return null;
	}

	/** Returns the stored byte at save slot 49; the arguments are not used. */
	public static int randomSeed(int min, int max)
	{
		int val = GameCanvas.readSaveBits(49, 0);
		return (byte) val;
	}

    public final void loadGame()
    {

        switch(gameState.mode) {
            case 1:
                loadCounters();
                int count = 0;
                for (int i = 0; i < activePlayers.length; i++) {
                    int data = GameCanvas.readSaveBits(1329, i);
                    if (data == 0)
                        count++;
                }
                boolean flag = false;
                if (count <= 1) {
                    flag = true;
                }
                for (int i = 0; i < activePlayers.length; i++) {
                    if (flag) {
                        activePlayers[i] = cardSlots[GameCanvas.readSaveBits(1329, i)];
                    }
                }
                if (!flag) {
                    linkSlots();
                }
                new StringBuffer().append("ingot = ").append(mode).toString();
                break;
        }
    }

    public final void saveDeck()
    {
        saveCounters();
        for (int i = 0; i < inventory.length; i++){
        	GameCanvas.writeSaveBits(inventory[i].getStock(), 1025, i);
        }
    }

    public final void saveFlags()
    {
        saveCounters();
        for (int i = 0; i < cardSlots.length; i++)
        {
            GameCanvas.writeSaveBits(cardSlots[i].isEnabled() ? 1 : 0, 257, i);
        }
    }

    public final void saveCardStates()
    {
        for (int i = 0; i < cardSlots.length; i++)
        {
            for (int j = 0; j < cardSlots[i].getSlots().length; j++)
            {
                GameCanvas.writeSaveBits(cardSlots[i].getSlots()[j].isActive() ? 1 : 0, 385, i * cardSlots[i].getSlots().length + j);
            }
        }
    }

	private void savePlayers()
	{
		for (int i = 0; i < activePlayers.length; i++)
			GameCanvas.writeSaveBits(activePlayers[i].getLevelType(), 1329, i);
	}

    public final void saveCounters()
    {
        GameCanvas.writeSaveBits(mode, 196, 0);
        GameCanvas.writeSaveBits(cursor, 1620, 0);
    }

    private void loadCounters()
    {
        mode = GameCanvas.readSaveBits(196, 0);
        cursor = GameCanvas.readSaveBits(1620, 0);
    }

    private void persistState()
    {
        switch (gameState.mode)
        {
			case 1:
                saveCounters();
                GameCanvas.writeSaveBits(board.pending, 1393, 0);
                for (int i = 0; i < 2; i++)
                {
                    GameCanvas.writeSaveBits(board.counters[i], 1409, i);
                }
                GameCanvas.writeSaveBits(levelCarry, 1441, 0);
                GameCanvas.saveRecord();
                break;
        }
    }

    private void updateTurnPhase()
    {
        if (discardSize != 0)
        {
            boolean flag = true;
            for (int i = 1; i < 4; i++)
            {
                if (board.getRow(i) != 0)
                {
                    flag = false;
                    break;
                }
            }

            if (flag)
            {
                discardSize = 0;
            }
            return;
        }
    }



}
