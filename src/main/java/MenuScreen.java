import javax.microedition.lcdui.Graphics;

final public class MenuScreen
{
    // -----------------------------------------------------------------------
    // Sprite sets and fonts
    // -----------------------------------------------------------------------
    private static SpriteSet menuSprites;      // UI elements
    private static SpriteSet tabSprites;       // Outfit tab sprites
    private static SpriteSet iconSprites;      // Bonus level icons
    public static BitmapFont normalFont;
    public static BitmapFont selectedFont;
    public static BitmapFont titleFont;
    public static BitmapFont textFont;
    public static BitmapFont smallFont;

    // -----------------------------------------------------------------------
    // Menu content
    // -----------------------------------------------------------------------
    private static Panel splash;              // Splash picture (logo/intro)
    private static String[] options;            // Menu option labels
    public static int[] optionIds;          // Option IDs from bitmask filter
    private static int splashDuration;              // Splash display time (ms)
    public static int state;                  // Current menu state
    public static int progress;               // Loading progress (0-100)
    private static int totalTime;             // Accumulated elapsed time
    private static String title;              // Menu title
    private static String subtitle;           // Menu subtitle
    private static String message;            // Text to wrap / loading message
    private static int rowHeight;             // Menu row height in pixels
    private static int lineHeight;            // Text line height in pixels
    private static int arrowHeight;                   // Scroll arrow height
    private static int scrollPos;             // Scroll position (pixels)
    private static int scrollMax;             // Maximum scroll offset
    public static boolean active;             // Whether menu is visible
    public static int selected;               // Currently selected option index
    private static char[][] textLines;           // Word-wrapped text: characters plus two per-line tables

    // Input timing
    private static int repeatDelay;           // Hold-key repeat timer (ms)

    // Redraw optimization
    public static boolean needsRedraw = true;

    // Scroll step per key press (pixels)
    public static int scrollStep;

    // Cached clip rectangle for text rendering
    private static int clipX, clipY, clipWidth, clipHeight;

    // Secret key sequence
    private static final int[] keyMasks = {
        0x4000,
        0x100000,
        0x40000,
        0x40000,
        0x80000,
        0x10000,
        0x80000,
        0x2000,
        0x800
    };
    private static int keyIndex = 0;

    // -----------------------------------------------------------------------
    // Initialize menu with the given state
    // -----------------------------------------------------------------------
    final public static void init(int newState)
    {
        if (menuSprites == null)
        {
            menuSprites = new SpriteSet();
            Initializer.loadRegion(102, 0);
            menuSprites.load(102, 0);
            menuSprites.setAnimation(0, true);

            menuSprites.setFrame(16); // Row height from sprite frame 16
            rowHeight = Game.getSpriteHeight(menuSprites) + 2;

            menuSprites.setFrame(25); // Text line height from sprite frame 25
            lineHeight = Game.getSpriteHeight(menuSprites);

            menuSprites.setFrame(35);
            Game.getSpriteWidth(menuSprites);

            menuSprites.setFrame(48); // Scroll arrow height from sprite frame 48
            arrowHeight = Game.getSpriteHeight(menuSprites);
        }

        if (tabSprites == null)
        {
            tabSprites = new SpriteSet();
            Initializer.loadRegion(103, 0);
            tabSprites.load(103, 0);
            tabSprites.setAnimation(0, true);
        }

        if (iconSprites == null)
        {
            iconSprites = new SpriteSet();
            Initializer.loadRegion(105, 0);
            iconSprites.load(105, 0);
            iconSprites.setAnimation(0, false);
        }

        if (newState != 0)
            active = true;

        state = newState;
        splash = null;
        options = null;
        message = null;
        title = null;
        subtitle = null;
        textLines = null;
        progress = 0;
        splashDuration = 0;
        scrollPos = 0;
        scrollMax = 0;
    }

    // -----------------------------------------------------------------------
    // Set menu options from bitmask filter
    // -----------------------------------------------------------------------
    final public static void setOptions(String[] labels, int mask)
    {
        int len = Math.min(labels.length, 32);

        // Count filtered options
        int count = 0;
        for (int i = 0; i < len; i++)
        {
            int bit = Bits.masks[i];
            if ((mask & bit) == bit) count++;
        }

        String[] filtered = new String[count];
        int[] ids = new int[count];
        int idx = 0;

        for (int i = 0; i < len; i++)
        {
            int bit = Bits.masks[i];
            if ((mask & bit) == bit)
            {
                filtered[idx] = labels[i];
                ids[idx++] = i;
            }
        }

        options = filtered;
        optionIds = ids;
        selected = 0;
    }

    // -----------------------------------------------------------------------
    // Set title and subtitle strings
    // -----------------------------------------------------------------------
    final public static void setTitle(String mainTitle, String subTitle)
    {
        title = null;
        subtitle = null;

        if (mainTitle != null && mainTitle.length() > 0)
            title = mainTitle;
        if (subTitle != null && subTitle.length() > 0)
            subtitle = subTitle;
    }

    // -----------------------------------------------------------------------
    // Set message text
    // -----------------------------------------------------------------------
    final public static void setMessage(String text)
    {
        message = text;
    }

    // -----------------------------------------------------------------------
    // Set intro/loading panel
    // -----------------------------------------------------------------------
    final public static void setPanel(Panel newPanel)
    {
        init(10);
        splash = newPanel;
        splashDuration = 3000;
    }

    // -----------------------------------------------------------------------
    // Move selection cursor (wraps around)
    // -----------------------------------------------------------------------
    final public static void select(int index)
    {
        selected = (index + options.length) % options.length;
    }

    // -----------------------------------------------------------------------
    // Main menu update
    // -----------------------------------------------------------------------
    final public static void update(int elapsed)
    {
        if (!active) return;

        // Secret key sequence check
        switch (GameController.screenId)
        {
            case 26:
                if (Keys.keyState != 0)
                {
                    if (Keys.isPressed(keyMasks[keyIndex]))
                    {
                        keyIndex++;
                        if (keyIndex >= keyMasks.length)
                        {
                            keyIndex = 0;
                            if (GameApp.bonusEnabled)
                                Game.fullVersion = !Game.fullVersion;

                            Sound.play(184549634, false);

                            if (!Game.fullVersion)
                            {
                                for (int i = 0; i < Game.cheatCount; i++)
                                    Game.cheats[i] = false;
                            }
                        }
                    }
                    else
                    {
                        keyIndex = Keys.isPressed(keyMasks[0]) ? 1 : 0;
                    }
                }
                break;

            default:
                keyIndex = 0;
                break;
        }

        totalTime += elapsed;

        // Input aggregation
        int fire = Keys.isPressed(32784) ? 1 : 0;
        boolean left = Keys.isPressed(262400);
        boolean right = Keys.isPressed(4224);
        boolean up = Keys.isPressed(65600);
        boolean down = Keys.isPressed(16416);

        if (Keys.isHeld(0x1e0 | 0x55000))
        {
            if (left || right || up || down)
            {
                repeatDelay = 500;
            }
            else if ((repeatDelay -= elapsed) <= 0)
            {
                // Simulate key press for held direction
                if (Keys.isHeld(262400))
                    left = true;
                else if (Keys.isHeld(4224))
                    right = true;
                else if (Keys.isHeld(65600))
                    up = true;
                else if (Keys.isHeld(16416))
                    down = true;

                repeatDelay = 150;
            }
        }

        switch (state)
        {
            case 1:
            case 2:
            case 7:
                if (left)
                    select(selected - 1);
                else if (right)
                    select(selected + 1);
                return;

            case 3:
            case 4:
            case 5:
            case 6:
                if (up)
                    select(selected - 1);
                else if (down)
                    select(selected + 1);
                return;

            case 8:
            case 11:
                break;

            case 10:
                if (!Timers.isRunning()) // Splash timer not started
                {
                    Timers.start(0, splashDuration);
                }
                else if (Timers.advance(0, elapsed) || fire != 0) // Splash time up or user pressed fire
                {
                    state = 12;
                }
                return;

            default:
                return;
        }

        // Text scrolling
        if (left)
        {
            if (scrollPos > scrollStep)
                scrollPos -= scrollStep;
            else
                scrollPos = 0;
        }

        if (right)
        {
            if (scrollPos < scrollMax - scrollStep)
                scrollPos += scrollStep;
            else
                scrollPos = scrollMax;
        }
    }

    // -----------------------------------------------------------------------
    // Main menu paint
    // -----------------------------------------------------------------------
    final public static void paint(Graphics g)
    {
        if (!active) return;

        if (!needsRedraw)
        {
            Clock.sleep(85L);
            return;
        }

        if (state != 10 && state != 9)
        {
            int w = GameApp.screenWidth;
            int h = GameApp.screenHeight;

            Background.draw(g, 0xfee7d5);

            // Tiled backgrounds on edges
            for (int y = 0; y < GameApp.screenHeight; y += Game.getSpriteHeight(menuSprites))
            {
                menuSprites.setFrame(4);
                menuSprites.draw(g, GameApp.screenWidth, y);

                menuSprites.setFrame(5);
                menuSprites.draw(g, 0, y);
            }

            for (int x = 0; x < GameApp.screenWidth; x += Game.getSpriteWidth(menuSprites))
            {
                menuSprites.setFrame(6);
                menuSprites.draw(g, x, 0);

                menuSprites.setFrame(7);
                menuSprites.draw(g, x, GameApp.screenHeight);
            }

            // Corner sprites
            menuSprites.setFrame(0);
            menuSprites.draw(g, 0, 0);

            menuSprites.setFrame(1);
            menuSprites.draw(g, w, 0);

            menuSprites.setFrame(2);
            menuSprites.draw(g, 0, h);

            menuSprites.setFrame(3);
            menuSprites.draw(g, w, h);

            // Corner decorations
            menuSprites.setFrame(8);
            menuSprites.draw(g, 0, 0);

            menuSprites.setFrame(9);
            menuSprites.draw(g, w, 0);

            menuSprites.setFrame(10);
            menuSprites.draw(g, 0, h);

            menuSprites.setFrame(11);
            menuSprites.draw(g, w, h);

            // Banner sprites
            int bannerW = GameApp.screenWidth - 60;
            menuSprites.setFrame(27);
            menuSprites.draw(g, 30, 0);

            menuSprites.setFrame(28);
            menuSprites.draw(g, 30 + bannerW, 0);

            menuSprites.setFrame(29);
            menuSprites.draw(g, 30 + (bannerW >> 1), 0);

            menuSprites.setFrame(30);
            menuSprites.draw(g, 30, h);

            menuSprites.setFrame(31);
            menuSprites.draw(g, 30 + bannerW, h);

            menuSprites.setFrame(32);
            menuSprites.draw(g, 30 + (bannerW >> 1), h);
        }

        // Draw title + subtitle
        int titleY = 55;
        int titleX = GameApp.screenWidth >> 1;
        {
            if (title != null)
            {
                if (subtitle != null)
                {
                    titleY = 55 - (normalFont.getHeight() + 2);
                    normalFont.drawString(g, subtitle, titleX, titleY, Graphics.HCENTER | Graphics.TOP);
                }

                if (title != null)
                {
                    titleY -= 2;
                    int halfW = titleFont.charsWidth(title.toCharArray()) >> 1;

                    menuSprites.setFrame(33); // Title decoration left
                    menuSprites.draw(g, titleX - halfW, titleY);
                    menuSprites.setFrame(34); // Title decoration right
                    menuSprites.draw(g, titleX + halfW, titleY);

                    titleY -= titleFont.getHeight();
                    titleFont.drawString(g, title, titleX, titleY, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }

        switch (state)
        {
            case 1:
                paintMenu(g);
                break;

            case 2:
            {
                int w = GameApp.screenWidth - 60;
                int h = GameApp.screenHeight - 55 - 30;

                // Lazy init word-wrapped text
                if (textLines == null && message != null)
                    textLines = normalFont.wrap(message, GameApp.screenWidth - 60);

                int startY = 55 + (h - (options.length * rowHeight) >> 1);

                for (int i = 0; i < options.length; i++)
                {
                    BitmapFont f = selected == i ? selectedFont : normalFont;
                    drawRow(g, startY + rowHeight * i, w, selected == i);
                    f.drawString(g, options[i],
                            GameApp.screenWidth >> 1,
                            startY + rowHeight * i + 3,
                            Graphics.HCENTER);
                }

                int dialogY = startY - 2 - textLines[1].length * normalFont.getHeight();
                drawText(g, GameApp.screenWidth >> 1, dialogY, normalFont, Graphics.HCENTER);
                break;
            }

            case 3:
                paintStageSelect(g);
                break;

            case 4:
                paintDifficultySelect(g);
                break;

            case 5:
                paintOutfit(g);
                break;

            case 6:
                paintBonusLevels(g);
                break;

            case 7:
            {
                int w = GameApp.screenWidth - 60;
                int h = GameApp.screenHeight - 85;
                int level = -1;

                for (int i = 0; i < options.length; i++)
                {
                    BitmapFont f = selected == i ? selectedFont : normalFont;
                    drawRow(g, 55 + rowHeight * i, w, selected == i);

                    level = -1;
                    int upgradeIndex;
                    if ((upgradeIndex = Game.codeToIndex(Game.offeredNames[i])) != -1)
                        level = Game.upgradeLevels[upgradeIndex];

                    if (level > 0)
                        f.drawString(g, new StringBuffer().append(options[i]).append("(").append(level + 1).append(")").toString(), GameApp.screenWidth >> 1, 55 + rowHeight * i + 3, Graphics.HCENTER);
                    else
                        f.drawString(g, options[i], GameApp.screenWidth >> 1, 55 + rowHeight * i + 3, Graphics.HCENTER);
                }

                int descY = 55 + options.length * rowHeight + 3 + 2;
                drawPanel(g, 30, descY, w, h - descY + 55);

                w -= 24;
                int textY = descY + lineHeight + 2;

                h = GameApp.screenHeight - textY;
                h -= 30;
                h -= lineHeight + 2;

                if ((message = Resources.get(Game.offeredDescriptions[selected])) != null)
                    textLines = textFont.wrap(message, w);

                menuSprites.setFrame(18 + Game.offeredNames[selected] - 570360132);
                int iconH = Game.getSpriteHeight(menuSprites);
                level = h - (iconH + textLines[1].length * textFont.getHeight());
                level /= 3;

                menuSprites.draw(g, GameApp.screenWidth >> 1, textY + level);
                drawText(g, GameApp.screenWidth >> 1, textY + level + iconH + level, textFont, Graphics.HCENTER);
                break;
            }

            case 8:
            case 11:
            {
                int w = GameApp.screenWidth - 60;
                int h = GameApp.screenHeight - 55 - 30;

                drawPanel(g, 30, 55, w, h);

                int scrollStartY = 55 + (lineHeight + 2);

                h -= lineHeight + 2 << 1;
                w -= 24;

                if (textLines == null && message != null)
                {
                    textLines = normalFont.wrap(message, w - 7);

                    int textHeight = textLines[2].length * scrollStep;
                    if (textHeight > h)
                        scrollMax = (textHeight + (arrowHeight << 1)) - h;
                }

                if (scrollMax > 0)
                {
                    menuSprites.setFrame(scrollPos == 0 ? 48 : 49); // Scroll up arrow
                    menuSprites.draw(g, GameApp.screenWidth >> 1, scrollStartY);
                    menuSprites.setFrame(scrollPos == scrollMax ? 50 : 51); // Scroll down arrow
                    menuSprites.draw(g, GameApp.screenWidth >> 1, scrollStartY + h);

                    int scrollBarY = scrollStartY + (scrollPos * (h - 23) / scrollMax);

                    menuSprites.setFrame(52); // Scroll bar left
                    menuSprites.draw(g, 41, scrollBarY);
                    menuSprites.setFrame(53); // Scroll bar right
                    menuSprites.draw(g, w + 42 + 1, scrollBarY);

                    scrollStartY += arrowHeight;
                    h -= arrowHeight << 1;
                }

                g.setClip(42, scrollStartY, w, h);

                drawText(g, 49, scrollStartY - scrollPos, normalFont, Graphics.LEFT);
                break;
            }

            case 9:
            {
                int x = 30;
                int y = GameApp.screenHeight >> 1;

                if (GameController.logo != null)
                {
                    y += (GameController.logo.getHeight() >> 1) + 2;
                    x = GameApp.screenWidth - GameController.logo.getWidth() >> 1;
                }

                int w = GameApp.screenWidth - (x << 1);

                if (textLines == null && message != null)
                    textLines = normalFont.wrap(message, w);

                drawText(g, GameApp.screenWidth >> 1, y, normalFont, Graphics.HCENTER);
                y += textLines[1].length * normalFont.getHeight() + 2;

                // Draw loading progress bar
                g.setColor(0);
                g.fillRect(x, y, w - 1, 9);
                g.setColor(0xf2b700);
                g.drawRect(x, y, w - 1, 9);
                g.fillRect(x + 2, y + 2, ((w - 4) * progress) / 100, 6);

                needsRedraw = true;
                break;
            }

            case 10:
                Background.draw(g, 0);

                splash.drawTransformed(g, GameApp.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP, 0);

                if (GameApp.flags[2] && GameController.spriteIndex == 2)
                {
                    drawRow(g, GameApp.screenHeight - rowHeight, GameApp.screenWidth - 60, false);
                    normalFont.drawString(g,
                            Resources.get(570360322),
                            GameApp.screenWidth >> 1,
                            GameApp.screenHeight - (rowHeight >> 1),
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                break;

            default:
                break;
        }
    }

    // -----------------------------------------------------------------------
    // Paint option list
    // -----------------------------------------------------------------------
    final private static void paintMenu(Graphics g)
    {
        int listWidth = GameApp.screenWidth - 60;
        int listHeight = GameApp.screenHeight - 55 - 30;
        int height = options.length * rowHeight;

        int listY = 55 + (listHeight - height >> 1);

        if (listY < 55)
            listY = 55;

        int y = listY;

        for (int i = 0; i < options.length; i++)
        {
            BitmapFont f = selected == i ? selectedFont : normalFont;
            drawRow(g, y, listWidth, selected == i);

            // Options starting with '\u0003' blink when not selected
            String optionText = options[i];
            if (selected == i || optionText.charAt(0) != 3 || totalTime % 500 <= 250)
                f.drawString(g, optionText, GameApp.screenWidth >> 1, y + 3, Graphics.HCENTER);

            y += rowHeight;
        }

        // Set softkey label based on rating
        int rating;
        switch (GameController.screenId)
        {
            case 35:
                if (selected < 0) return;
                rating = Game.stageRating(selected, 0);
                if (rating == 3)
                    Keys.setLabels(4);
                else
                    Keys.setLabels(5);
                break;

            case 37:
                if (selected != 3)
                {
                    Keys.setLabels(5);
                    return;
                }

                rating = Game.stageRating(1, 0);
                if (rating == 3)
                    Keys.setLabels(4);
                else
                    Keys.setLabels(5);
                break;

            default:
                return;
        }
    }

    // -----------------------------------------------------------------------
    // Paint three-choice selection for the current world
    // -----------------------------------------------------------------------
    final private static void paintDifficultySelect(Graphics g)
    {
        int textWidth = GameApp.screenWidth - 60;
        menuSprites.setFrame(43 + Game.worldIndex - 1);
        menuSprites.draw(g, GameApp.screenWidth >> 1, 55);
        int iconY = 55 + Game.getSpriteHeight(menuSprites);
        drawPanel(g, 30, 215, textWidth, 60);

        for (int i = 0; i < 3; i++)
        {
            int highlight = selected == i ? 1 : 0;
            int iconX = GameApp.screenWidth / 4 * (i + 1);
            menuSprites.setFrame(highlight + 35);
            menuSprites.draw(g, iconX, iconY);
        }

        int levelIdx = 25 + (Game.worldIndex - 1) * 3 + selected;
        message = new StringBuffer().append(Resources.get(570360137 + selected)).append("\n").toString();
        if ((message = new StringBuffer().append(message).append(Resources.get(570360153)).append(Names.getScore(levelIdx)).toString()) != null)
            textLines = textFont.wrap(message, textWidth);

        drawText(g, GameApp.screenWidth >> 1, 215 + lineHeight, textFont, Graphics.HCENTER);
    }

    // -----------------------------------------------------------------------
    // Paint five stages of the current world with their ratings
    // -----------------------------------------------------------------------
    final private static void paintStageSelect(Graphics g)
    {
        int textWidth = GameApp.screenWidth - 60;
        menuSprites.setFrame(43 + Game.worldIndex - 1);
        menuSprites.draw(g, GameApp.screenWidth >> 1, 55);
        int iconY = 55 + Game.getSpriteHeight(menuSprites);
        drawPanel(g, 30, 215, textWidth, 60);

        for (int i = 0; i < 5; i++)
        {
            int highlight = selected == i ? 1 : 0;
            int rating = Game.stageRating(Game.worldIndex - 1, i);
            int iconX = GameApp.screenWidth / 6 * (i + 1);
            menuSprites.setFrame(35 + (rating << 1) + highlight);
            menuSprites.draw(g, iconX, iconY);
        }

        int levelIdx = (Game.worldIndex - 1) * 5 + selected;
        Keys.setLabels(5);

        switch (Game.stageRating(Game.worldIndex - 1, selected))
        {
            case 0:
                message = new StringBuffer().append(Resources.get(570360148)).append(Names.getScore(levelIdx)).append("\nExpert Score: ")
                        .append(Effects.getExpertGoal(levelIdx)).toString();
                break;

            case 1:
                message = new StringBuffer().append(Resources.get(570360148)).append(Names.getScore(levelIdx)).toString();
                break;

            case 2:
                message = new StringBuffer().append(Resources.get(570360146)).append(Effects.getGoal(levelIdx)).append("\nExpert Score: ")
                        .append(Effects.getExpertGoal(levelIdx)).toString();
                break;

            case 3:
                message = Resources.get(570360150);
                Keys.setLabels(4);
                break;

            default:
                break;
        }

        if (message != null)
            textLines = textFont.wrap(message, textWidth);

        drawText(g, GameApp.screenWidth >> 1, 215 + lineHeight, textFont, Graphics.HCENTER);
    }

    // -----------------------------------------------------------------------
    // Paint bonus level selection
    // -----------------------------------------------------------------------
    final private static void paintBonusLevels(Graphics g)
    {
        int textWidth = GameApp.screenWidth - 60;
        iconSprites.setFrame(0);
        iconSprites.draw(g, GameApp.screenWidth >> 1, 55);

        if (Game.stageRating(selected, 4) != 0 && Game.stageRating(selected, 4) != 1 && !Game.fullVersion)
            iconSprites.setFrame(6);
        else
            iconSprites.setFrame(1 + selected);

        iconSprites.draw(g, GameApp.screenWidth >> 1, 55);

        for (int i = 0; i < 5; i++)
        {
            int highlight = selected == i ? 1 : 0;
            int iconX = GameApp.screenWidth / 6 * (i + 1);
            if (Game.stageRating(i, 4) != 0 && Game.stageRating(i, 4) != 1)
                menuSprites.setFrame(highlight + 41);
            else
                menuSprites.setFrame(highlight + 35);
            menuSprites.draw(g, iconX, 160);
        }

        if (Game.stageRating(selected, 4) != 0 && Game.stageRating(selected, 4) != 1)
        {
            message = Resources.get(570360150);
            Keys.setLabels(4);
        }
        else
        {
            message = options[selected];
            Keys.setLabels(5);
        }

        drawPanel(g, 30, 215, textWidth, 60);

        if (message != null)
            textLines = textFont.wrap(message, textWidth);

        drawText(g, GameApp.screenWidth >> 1, 215 + lineHeight, textFont, Graphics.HCENTER);
    }

    // -----------------------------------------------------------------------
    // Paint outfit selection for the current outfit part
    // -----------------------------------------------------------------------
    final private static void paintOutfit(Graphics g)
    {
        int textWidth = GameApp.screenWidth - 60;
        tabSprites.setFrame(0);
        tabSprites.draw(g, GameApp.screenWidth >> 1, 55);

        for (int i = 0; i < 3; i++)
        {
            int look = i == GameController.outfitPart ? selected : Cursor.getOption(i);
            tabSprites.setFrame((i << 2) + look + 1);
            tabSprites.draw(g, GameApp.screenWidth >> 1, 55);
        }

        for (int i = 0; i < 4; i++)
        {
            int highlight = selected == i ? 1 : 0;
            int item = GameController.outfitLabels[(GameController.outfitPart << 2) + i] - 570360119;
            int iconX = GameApp.screenWidth / 5 * (i + 1);
            menuSprites.setFrame(55 + (item << 1) + highlight);
            menuSprites.draw(g, iconX, 160);
        }

        drawPanel(g, 30, 215, textWidth, 60);

        if ((message = options[selected]) != null)
            textLines = textFont.wrap(message, textWidth);

        drawText(g, GameApp.screenWidth >> 1, 215 + lineHeight, textFont, Graphics.HCENTER);
    }

    // -----------------------------------------------------------------------
    // Draw background panel with top and bottom border sprites
    // y: top Y position, w: content width, h: panel height
    // -----------------------------------------------------------------------
    final private static void drawPanel(Graphics g, int x, int y, int w, int h)
    {
        menuSprites.setFrame(26);
        int borderH = Game.getSpriteHeight(menuSprites);
        g.setColor(15849355);
        g.fillRect(40, y + borderH - 1, w - 20, h - (borderH << 1) + 3);

        // Left ends
        menuSprites.setFrame(25);
        menuSprites.draw(g, 30, y);
        menuSprites.draw(g, 30, y + h - borderH);
        int leftW = Game.getSpriteWidth(menuSprites);

        // Right ends
        menuSprites.setFrame(24);
        menuSprites.draw(g, w + 30, y);
        menuSprites.draw(g, w + 30, y + h - borderH);
        int rightW = Game.getSpriteWidth(menuSprites);

        // Middle pieces
        menuSprites.setFrame(26);
        int pieceW = Game.getSpriteWidth(menuSprites);
        for (int i = 0; i < (w + 30 - rightW) / pieceW; i++)
        {
            menuSprites.draw(g, leftW + 30 + i * pieceW, y);
            menuSprites.draw(g, leftW + 30 + i * pieceW, y + h - borderH);
        }
    }

    // -----------------------------------------------------------------------
    // Draw word-wrapped text, skipping lines outside the clip area
    // x/y: position, f: font, align: anchor flags
    // -----------------------------------------------------------------------
    final private static void drawText(Graphics g, int x, int y, BitmapFont f, int align)
    {
        // Wrapped lines
        char[] chars = textLines[0];
        char[] starts = textLines[1];
        char[] lengths = textLines[2];

        int fh = f.getHeight();
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();

        for (int i = 0; i < lengths.length; i++)
        {
            if (y >= clipY - fh && y <= clipY + clipHeight + fh)
                f.drawChars(g, chars, starts[i], lengths[i], x, y, clipX, clipY, clipWidth, clipHeight, align);
            y += fh;
        }
    }

    // -----------------------------------------------------------------------
    // Draw a menu row background centered horizontally
    // y: top Y position, w: row width, selected: highlighted frames
    // -----------------------------------------------------------------------
    final private static void drawRow(Graphics g, int y, int w, boolean selected)
    {
        int frame = selected ? 1 : 0;
        int x = GameApp.screenWidth - w >> 1;

        // Left edge
        menuSprites.setFrame(frame + 12);
        menuSprites.draw(g, x, y);

        int leftW = Game.getSpriteWidth(menuSprites);

        // Right edge
        menuSprites.setFrame(frame + 14);
        menuSprites.draw(g, x + w, y);

        // Center fill
        menuSprites.setFrame(frame + 16);
        int centerW = Game.getSpriteWidth(menuSprites);

        int fillCount = (w - 150) / centerW;
        if (fillCount > 0)
        {
            for (int i = 0; i < fillCount + 1; i++)
                menuSprites.draw(g, x + leftW + (centerW / 2) + i * centerW, y);
        }
        else if ((w - 150) % 60 > 0)
        {
            menuSprites.draw(g, x + leftW + (centerW / 2), y);
        }
    }
}
