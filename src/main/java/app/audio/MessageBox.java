/*
 * Shows one modal popup at a time, drawn over the game each frame, in one of three modes: a
 * message that closes after a frame count or on a key, a prompt with left and right labels, or a
 * menu of options. A show method sets the mode, text and flags. render, called once per frame with
 * the Graphics, grows the box by a fifth of its target size per frame, draws the frame, and once
 * fully open draws the content and reads GameCanvas.pressedKey. A choice starts the shrinking
 * close, and active clears when the height reaches zero. Callers poll isActive, isLeftChosen,
 * isRightChosen and selected, then call reset; init sets up the pager and images that later calls
 * use.
 */
package app.audio;

import app.core.draw.SpriteDraw;
import game.screen.BoardScreen;
import game.screen.GameAssets;
import game.screen.MainScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MessageBox {
    /**
     * Shared wrapper and painter for the current text; each show call replaces its contents
     * through setText.
     */
    private static TextPager pager = new TextPager();
    /**
     * Passed through to pager.paint; init sets it null, so the pager draws its own bar in
     * scrollBarColor.
     */
    private static ScrollBarSkin scrollBarSkin;
    private static int scrollBarColor;

    /**
     * Set by showMenu only for a non-empty title, which is then painted above the options.
     */
    private static boolean hasTitle;
    /**
     * Highlighted option in menu mode: showMenu sets 0, the up and down keys move it with
     * wraparound, and a right choice sets -1 while a left choice keeps it so the caller can read
     * the chosen option.
     */
    public static int selected;
    private static int textColor;
    private static int selectColor;
    /**
     * Pixel height of the content without padding, computed by each show method; render uses it to
     * size the box and to centre short text.
     */
    private static int contentHeight;
    private static int paddingX = 7;
    private static int paddingY = 7;
    /**
     * 0 message, 1 two-label prompt, 2 menu; selects the branch taken in render.
     */
    private static byte mode;
    private static String[] options;
    private static String leftLabel;
    private static String rightLabel;
    /**
     * Incremented by every show method and decremented by close.
     */
    private static int depth;
    /**
     * Set in render when the matching key is taken; stays set until reset, since the show methods
     * do not clear it.
     */
    private static boolean rightChosen;
    private static boolean leftChosen;
    private static int bgColor;
    /**
     * Background opacity in percent; 100 takes a plain fillRect, any other value goes through
     * SpriteDraw.fillTranslucent.
     */
    private static int alpha;
    private static Image borderImage;
    /**
     * Animated size, changed every render; it is 0 after a close finishes, which is where the next
     * opening starts growing from.
     */
    public static int boxWidth;
    public static int boxHeight;
    /**
     * Animation state; content is drawn and keys are read only while fullyOpen is true.
     */
    private static boolean opening;
    private static boolean closing;
    private static boolean fullyOpen;
    /**
     * Frames to stay fully open in message mode, or -1 to wait for a key while the spinner turns.
     */
    private static int duration;
    private static int timer;
    /**
     * Target size before fitting to content; the box itself is always centred on a fixed 320 by
     * 240 area.
     */
    private static int screenWidth = 320;
    private static int screenHeight = 240;
    /**
     * When true, render keeps screenHeight as the box height instead of fitting it to the content.
     */
    private static boolean sizeLocked = false;
    private static Image spinner;
    /**
     * Spinner step 0 to 3; frame / 2 picks one of the image's two side-by-side pictures, so each
     * shows for two frames.
     */
    private static int frame;
    /**
     * True from a show call until the closing animation ends; render draws nothing while it is
     * false.
     */
    private static boolean active;

    /**
     * Loads the border sheet (uiSheet image 7) and spinner (image 14), sets black text with red
     * (0xFF0000) highlight and '|' as the colour separator, and restores default size, padding,
     * background and full opacity.
     */
    public static void init() {
        Image icon = GameAssets.uiSheet.getRawImage(7);
        MessageBox.pager.setSeparator('|');
        MessageBox.pager.setColors(0, 16711680);
        MessageBox.textColor = 0;
        MessageBox.selectColor = 16711680;
        MessageBox.screenWidth = Math.min(320, 320);
        MessageBox.screenHeight = Math.min(240, 240);
        MessageBox.sizeLocked = false;
        MessageBox.borderImage = icon;
        MessageBox.bgColor = 15989690;
        MessageBox.alpha = 100;
        MessageBox.paddingX = 7;
        MessageBox.paddingY = 7;
        MessageBox.scrollBarSkin = null;
        MessageBox.scrollBarColor = 0;
        MessageBox.spinner = GameAssets.uiSheet.getRawImage(14);
    }

    public static boolean isActive() {
        return MessageBox.active;
    }

    public static int getSelected() {
        return selected;
    }

    public static boolean isLeftChosen() {
        return leftChosen;
    }

    public static boolean isRightChosen() {
        return rightChosen;
    }

    /**
     * Clears both choice flags; call it before the next prompt or the earlier choice will still
     * read as made.
     */
    public static void reset() {
        MessageBox.leftChosen = false;
        MessageBox.rightChosen = false;
    }

    public static void render(Graphics g) {
        if (!active) {
            return;
        }
        int width = screenWidth;
        int height = screenHeight;
        if (!sizeLocked) {
            // Fits the height to content plus top and bottom padding, but never below three lines:
            // with lineHeight 16 and one 16-pixel line, 30 is raised to 3 * 16 + 14 = 62.
            if (height > contentHeight + (paddingY << 1)) {
                height = contentHeight + (paddingY << 1);
            }

            if (height < GameCanvas.lineHeight * 3 + (paddingY << 1)) {
                height = GameCanvas.lineHeight * 3 + (paddingY << 1);
            }
        }

        // Each frame adds a fifth of the target: width 320 grows by 64 and reaches 320 on the
        // fifth frame, height 100 grows by 20, and because the test is a strict greater-than,
        // fullyOpen is set only on the sixth frame, when 120 is clamped back to 100.
        if (opening) {
            fullyOpen = false;
            boxWidth += width / 5;
            if (boxWidth > width) {
                boxWidth = width;
            }

            boxHeight += height / 5;
            if (boxHeight > height) {
                boxHeight = height;
                fullyOpen = true;
                opening = false;
            }
        } else if (closing) {
            fullyOpen = false;
            boxWidth -= width / 5;
            if (boxWidth < 0) {
                boxWidth = 0;
            }

            boxHeight -= height / 5;
            if (boxHeight <= 0) {
                boxHeight = 0;
                closing = false;
                active = false;
            }
        }

        int startX = (320 - boxWidth) / 2;
        int startY = (240 - boxHeight) / 2;
        // Without a border image the box is a white fill with a blue (255) outline.
        if (borderImage == null) {
            g.setColor(16777215);
            g.fillRect(startX, startY, boxWidth - 1, boxHeight - 1);
            g.setColor(255);
            g.drawRect(startX, startY, boxWidth - 1, boxHeight - 1);
        } else {
            // Left half of the image is the corner tile, right half the edge tile
            int tile = borderImage.getWidth() / 2;
            // The border needs room for two tiles each way, so in the first opening frames nothing
            // is drawn.
            if (boxWidth > tile << 1 && boxHeight > tile << 1) {
                if (alpha == 100) {
                    g.setColor(bgColor);
                    g.fillRect(startX, startY, boxWidth, boxHeight);
                } else {
                    SpriteDraw.fillTranslucent(startX, startY, boxWidth, boxHeight, bgColor, alpha);
                }

                // Top and bottom edges are tiled from the right half, with the bottom one rotated
                // 180 degrees so it faces inward.
                for (int i = 0; i < boxWidth / tile; ++i) {
                    MainScreen.drawImageAligned(borderImage, startX + i * tile, startY, tile, 0, tile, tile, 20);
                    SpriteDraw.drawRegionTransformed(borderImage, startX + i * tile, startY + boxHeight - tile, tile, 0, tile, tile, Sprite.TRANS_ROT180);
                }

                // Left and right edges use the same tile turned with ROT270 and MIRROR_ROT90.
                for (int i = 0; i < boxHeight / tile; ++i) {
                    SpriteDraw.drawRegionTransformed(borderImage, startX, startY + i * tile, tile, 0, tile, tile, Sprite.TRANS_ROT270);
                    SpriteDraw.drawRegionTransformed(borderImage, startX + boxWidth - tile, startY + i * tile, tile, 0, tile, tile, Sprite.TRANS_MIRROR_ROT90);
                }

                // Corners come from the left half and are drawn after the edges, so they cover the
                // edge tiles at each end.
                MainScreen.drawImageAligned(borderImage, startX, startY, 0, 0, tile, tile, 20);
                SpriteDraw.drawRegionTransformed(borderImage, startX + boxWidth - tile, startY, 0, 0, tile, tile, Sprite.TRANS_ROT90);
                SpriteDraw.drawRegionTransformed(borderImage, startX + boxWidth - tile, startY + boxHeight - tile, 0, 0, tile, tile, Sprite.TRANS_ROT180);
                SpriteDraw.drawRegionTransformed(borderImage, startX, startY + boxHeight - tile, 0, 0, tile, tile, Sprite.TRANS_ROT270);
            }
        }

        // During the animation only the frame is drawn and keys are ignored.
        if (!fullyOpen) {
            return;
        }

        int textY = startY + paddingY;
        // When the three-line minimum made the box taller than its content, the text is centred
        // vertically in the 240-pixel area instead of starting at the top padding.
        if (contentHeight + (paddingY << 1) < height) {
            textY = (240 - contentHeight) / 2;
        }

        modeSwitch:
        switch (MessageBox.mode) {
            case 0:
                // A single line is centred at x 160 with TOP|HCENTER (17); several lines start at
                // the left padding with TOP|LEFT (20).
                MessageBox.pager.paint(MessageBox.pager.lineCount == 1 ? 160 : startX + paddingX, textY, scrollBarSkin, scrollBarColor, MessageBox.pager.lineCount == 1 ? 17 : 20);
                // timer counts only fully-open frames, so with duration 30 the box starts closing
                // on the thirtieth frame after it opens.
                if (MessageBox.duration != -1) {
                    ++MessageBox.timer;
                    if (MessageBox.timer >= MessageBox.duration) {
                        close();
                        return;
                    }
                    break;
                }

                // The spinner is anchored BOTTOM|RIGHT (40) inside the padding at the box's lower
                // right.
                int spinnerX = startX + MessageBox.boxWidth - paddingX;
                int spinnerY = startY + MessageBox.boxHeight - paddingY;
                if (spinner != null) {
                    int frameWidth = spinner.getWidth() / 2;
                    int frameHeight = spinner.getHeight();
                    MainScreen.drawImageAligned(spinner, spinnerX, spinnerY, MessageBox.frame / 2 * frameWidth, 0, frameWidth, frameHeight, 40);
                    MessageBox.frame = ++MessageBox.frame % 4;
                }

                // A wait-for-key message closes on key 5 or key code -5; any other key leaves it
                // open.
                if (GameCanvas.pressedKey == Canvas.KEY_NUM5 || GameCanvas.pressedKey == -5) {
                    close();
                    break;
                }

                return;
            case 1: {
                MessageBox.pager.paint(MessageBox.pager.lineCount == 1 ? 160 : startX + paddingX, textY, scrollBarSkin, scrollBarColor, MessageBox.pager.lineCount == 1 ? 17 : 20);
                g.setColor(MessageBox.textColor);
                int leftX = startX + paddingX;
                int rightX = startX + width - paddingX;
                g.drawString(leftLabel, leftX, startY + height - paddingY - 1, 36);
                g.drawString(rightLabel, rightX, startY + height - paddingY - 1, 40);
                // -7 takes the right label and -6 the left, but dialog 206 blocks both keys, 210
                // only the right and 205 only the left, so those prompts stay open.
                switch (GameCanvas.pressedKey) {
                    case -7:
                        if (BoardScreen.dialogId != 206 && BoardScreen.dialogId != 210) {
                            MessageBox.rightChosen = true;
                            close();
                            MessageBox.selected = -1;
                            break modeSwitch;
                        }

                        return;
                    case -6:
                        if (BoardScreen.dialogId != 205 && BoardScreen.dialogId != 206) {
                            MessageBox.leftChosen = true;
                            close();
                            MessageBox.selected = -1;
                            break modeSwitch;
                        }

                        return;
                }
                break;
            }
            case 2: {
                int rowY = textY;
                if (hasTitle) {
                    MessageBox.pager.paint(MessageBox.pager.lineCount == 1 ? 160 : startX + paddingX, rowY, scrollBarSkin, scrollBarColor, MessageBox.pager.lineCount == 1 ? 17 : 20);
                    // Options start below the title lines plus a 5-pixel gap, matching the 5 that
                    // showMenu adds to contentHeight.
                    rowY += MessageBox.pager.lineCount * GameCanvas.lineHeight + 5;
                }

                for (int i = 0; i < options.length; ++i) {
                    g.setColor(i == selected ? selectColor : textColor);
                    g.drawString(options[i], 160, rowY, 17);
                    rowY += GameCanvas.lineHeight;
                }

                int leftX = startX + paddingX;
                int rightX = startX + width - paddingX;
                g.setColor(MessageBox.textColor);

                // Labels sit two line heights below the last option, the row that showMenu
                // reserves when either label is non-empty.
                g.drawString(leftLabel, leftX, rowY + 2 * GameCanvas.lineHeight, 36);
                g.drawString(rightLabel, rightX, rowY + 2 * GameCanvas.lineHeight, 40);
                switch (GameCanvas.pressedKey) {
                    case -7:
                        MessageBox.rightChosen = true;
                        close();
                        MessageBox.selected = -1;
                        break modeSwitch;
                    // A left choice keeps selected unchanged so the caller reads the chosen option
                    // from it; the right choice above sets it to -1.
                    case -6:
                        MessageBox.leftChosen = true;
                        close();
                        return;
                    // Down moves with wraparound: with three options, 2 becomes 3 and then 0.
                    case -2:
                    case Canvas.KEY_NUM8:
                        ++MessageBox.selected;
                        if (MessageBox.selected > options.length - 1) {
                            MessageBox.selected = 0;
                            return;
                        }
                        break modeSwitch;
                    // Up wraps from 0 to the last option.
                    case -1:
                    case Canvas.KEY_NUM2:
                        --MessageBox.selected;
                        if (MessageBox.selected < 0) {
                            MessageBox.selected = options.length - 1;
                            return;
                        }
                }
            }
        }

    }

    /**
     * dur is a frame count, or -1 to wait for key 5. The wrap width is the screen width less both
     * paddings and 6 pixels. The height is rounded down to whole lines: 240 - 14 = 226 with
     * lineHeight 16 gives 14 lines, 224 pixels. When waiting, the spinner height is added below
     * the text.
     */
    public static void showMessage(String text, int dur) {
        MessageBox.mode = 0;
        ++MessageBox.depth;
        MessageBox.timer = 0;
        MessageBox.duration = dur;
        MessageBox.opening = true;
        MessageBox.closing = false;
        MessageBox.fullyOpen = false;
        MessageBox.active = true;
        setText(text, MessageBox.screenWidth - (paddingX << 1) - 6, (MessageBox.screenHeight - (paddingY << 1)) / GameCanvas.lineHeight * GameCanvas.lineHeight);
        MessageBox.contentHeight = MessageBox.pager.lineCount * GameCanvas.lineHeight;
        if (dur == -1 && MessageBox.spinner != null) {
            MessageBox.contentHeight += MessageBox.spinner.getHeight();
        }

    }

    /**
     * The two labels are shown at the bottom corners, so two line heights are added to
     * contentHeight for their row.
     */
    public static void showYesNo(String text, String yes, String no) {
        MessageBox.mode = 1;
        ++MessageBox.depth;
        MessageBox.opening = true;
        MessageBox.closing = false;
        MessageBox.fullyOpen = false;
        MessageBox.active = true;
        MessageBox.leftLabel = yes;
        MessageBox.rightLabel = no;
        setText(text, MessageBox.screenWidth - (paddingX << 1) - 6, (MessageBox.screenHeight - (paddingY << 1)) / GameCanvas.lineHeight * GameCanvas.lineHeight);
        MessageBox.contentHeight = MessageBox.pager.lineCount * GameCanvas.lineHeight + (GameCanvas.lineHeight << 1);
    }

    /**
     * A null or empty title is skipped; both labels must be non-null since equals is called on
     * them, and when both are empty no label row is reserved.
     */
    public static void showMenu(String title, String[] options, String confirmLabel, String cancelLabel) {
        MessageBox.mode = 2;
        ++MessageBox.depth;
        MessageBox.selected = 0;
        MessageBox.opening = true;
        MessageBox.closing = false;
        MessageBox.fullyOpen = false;
        MessageBox.active = true;
        MessageBox.contentHeight = 0;
        MessageBox.hasTitle = false;
        if (title != null && !title.equals("")) {
            MessageBox.hasTitle = true;
            setText(title, MessageBox.screenWidth - (paddingX << 1) - 6, (MessageBox.screenHeight - (paddingY << 1)) / GameCanvas.lineHeight * GameCanvas.lineHeight);
            MessageBox.contentHeight = MessageBox.pager.lineCount * GameCanvas.lineHeight + 5;
        }

        MessageBox.leftLabel = confirmLabel;
        MessageBox.rightLabel = cancelLabel;
        MessageBox.options = options;
        MessageBox.contentHeight += options.length * GameCanvas.lineHeight;
        if (!confirmLabel.equals("") || !cancelLabel.equals("")) {
            MessageBox.contentHeight += 2 * GameCanvas.lineHeight;
        }

    }

    /**
     * Starts the shrinking animation only; active stays true until render finishes the close.
     */
    private static void close() {
        --MessageBox.depth;
        MessageBox.timer = 0;
        MessageBox.closing = true;
        MessageBox.fullyOpen = false;
    }

    /**
     * '\' in the text forces a line break, and the separator set in init marks colour switches.
     */
    private static void setText(String text, int maxWidth, int maxHeight) {
        MessageBox.pager.setText(text);
        MessageBox.pager.reflow(maxWidth, maxHeight, '\\');
    }
}
