/*
 * Draws the loading screen for the current world: a progress bar across the middle with a spinner
 * at its right end, a caption above it, and four sprite layers tiled sideways inside a band
 * clipped per world. init loads the world's regions and must run before paint; setProgress sets
 * the bar from a 0 to 36 scale; update scrolls each layer at its own rate.
 */
import javax.microedition.lcdui.Graphics;

final class LoadingScreen {
    
    private static int progress;
    private static int maxProgress;
    private static int barWidth;
    
    /**
     * Four sets from the same region, each playing its own animation index.
     */
    private static SpriteSet[] layers = new SpriteSet[4];
    private static SpriteSet spinner = new SpriteSet();
    
    /**
     * Fixed point, shifted right by 10 in paint.
     */
    private static int[] layerOffsets;
    private static int layerWidth;
    
    private static String loadingText;
    
    // clip top and height per world
    private static final int[][] bands = {
        {45, 50},
        {68, 35},
        {65, 28},
        {55, 38},
        {55, 38}
    };
    
    public static final void init() {
        progress = 0;
        maxProgress = 0;
        layerOffsets = new int[4];
        
        int regionOffset;
        // Both branches give 12 * (world - 1): world 3 gives 2 * 11 + 2 = 24, so region 46 is
        // loaded.
        if (Game.worldIndex != 1)
            regionOffset = (Game.worldIndex - 1) * 11 + Game.worldIndex - 1;
        else
            regionOffset = 0;
            
        Initializer.loadRegion(regionOffset + 22, 0);
        
        for (int i = 0; i < 4; i++) {
            layerOffsets[i] = 0;
            layers[i] = new SpriteSet();
            layers[i].load(regionOffset + 22, 0);
            layers[i].setAnimation(i, true);
        }
        
        // One spinner region per world, 116 for world 1.
        Initializer.loadRegion(116 + Game.worldIndex - 1, 0);
        spinner.load(116 + Game.worldIndex - 1, 0);
        spinner.setAnimation(0, true);
        
        // layerWidth must be non-zero, or the modulo in paint throws.
        layerWidth = Game.getSpriteWidth(layers[0]);
        Game.getSpriteHeight(layers[0]);
        
        loadingText = Resources.get(570360090);
    }
    
    public static final void setProgress(int value) {
        progress = value;
        maxProgress = 36;
        // Dividing by 37 keeps the bar short of full width: for a 240-pixel screen, progress 36
        // gives 36 * 240 / 37 = 233.
        barWidth = progress * GameApp.screenWidth / (maxProgress + 1);
    }
    
    public static final boolean isComplete() {
        // After init, before any setProgress, both values are 0, so this already returns true.
        if (progress >= maxProgress)
            return true;
        return false;
    }
    
    public static final void paint(Graphics g) {
        BitmapFont font = MenuScreen.smallFont;
        int fontHeight = font.getHeight();
        
        Background.draw(g, 0);
        
        g.setColor(13408022);
        g.fillRect(0, GameApp.screenHeight >> 1, barWidth, 3);
        
        font.drawString(g, loadingText, GameApp.screenWidth >> 1, (GameApp.screenHeight >> 1) - 3 - fontHeight, Graphics.HCENTER);
        
        spinner.draw(g, barWidth, GameApp.screenHeight >> 1);
        
        // Game.worldIndex must be 1 to 5 to index bands.
        g.setClip(0, bands[Game.worldIndex - 1][0], GameApp.screenWidth, bands[Game.worldIndex - 1][1]);
        
        for (int i = 0; i < 4; i++) {
            // For non-negative offsets, the first tile starts between -layerWidth and 0, so the
            // left edge is always covered.
            int offset = (layerOffsets[i] >> 10) % layerWidth - layerWidth;
            for (int x = offset; x < GameApp.screenWidth; x += layerWidth)
                layers[i].draw(g, x, 50);
        }
        
        g.setClip(0, 0, GameApp.screenWidth, GameApp.screenHeight);
    }
    
    public static final void update(int delta) {
        for (int i = 0; i < 4; i++) {
            // The world speed is split by a per-layer divisor, so layers drift at different rates;
            // integer division truncates each step.
            layerOffsets[i] += delta * RestaurantLevel.scrollSpeeds[Game.worldIndex - 1] / RestaurantLevel.scrollDivisors[i];
            layers[i].update(delta);
        }
        
        spinner.update(delta);
    }
}
