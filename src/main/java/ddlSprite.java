/*
 * Holds a positioned image with its own collision rectangle. The first constructor sets mode 0,
 * where the image is a sheet of equal frames. In that mode draw clips to the frame's on-screen
 * rectangle and shifts the sheet so that only the current frame shows. The second constructor sets
 * mode 1, where the whole image is drawn at the position. Both collision tests use the rectangle
 * offset from xpos and ypos.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ddlSprite {
    public int xpos = 0;
    public int ypos = 0;
    private Image image;
    private Image image2;
    private int mode;
    private int frameWidth;
    private int frameHeight;
    private int frame;
    public boolean visible;
    public int crx;
    public int cry;
    public int crw;
    public int crh;
    private int frameColumns;
    private int frameRows;
    private int frameCount;

    public ddlSprite(Image img, int arg1, int frmWidth, int frmHeight, int arg4, int numFrames) {
        this.frameWidth = frmWidth;
        this.frameHeight = frmHeight;
        this.image = img;
        this.frame = 0;
        this.visible = true;
        this.mode = 0;
        this.crx = 0;
        this.cry = 0;
        // The rectangle is empty until setCollisionRectangle is called, so isCollidingWithPos
        // cannot return true before then.
        this.crw = 0;
        this.crh = 0;
        // Integer division: a 64 by 32 sheet with 16 by 16 frames gives 4 columns, 2 rows and 8
        // frames.
        this.frameColumns = img.getWidth() / frmWidth;
        this.frameRows = img.getHeight() / frmHeight;
        this.frameCount = this.frameColumns * this.frameRows;
    }

    public ddlSprite(Image img1, Image img2, int numRows) {
        this.frame = 0;
        this.visible = true;
        this.image = img1;
        this.mode = 1;
        this.crx = 0;
        this.cry = 0;
        this.crw = 0;
        this.crh = 0;
        this.frameColumns = 1;
        this.frameRows = img1.getHeight() / numRows;
        this.frameCount = this.frameColumns * this.frameRows;
    }

    public void addSecondImage(Image img) {
        this.image2 = img;
    }

    public void freeImage() {
        this.image = null;
        this.image2 = null;
    }

    public void setVisible(boolean vis) {
        this.visible = vis;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public void setFrame(int f) {
        this.frame = f;
    }

    public int getFrame() {
        return this.frame;
    }

    public int getXPosition() {
        return this.xpos;
    }

    public int getYPosition() {
        return this.ypos;
    }

    public void incPosition(int dx, int dy) {
        this.xpos += dx;
        this.ypos += dy;
    }

    public void setPosition(int x, int y) {
        this.xpos = x;
        this.ypos = y;
    }

    public boolean isCollidingWith(ddlSprite other) {
        // Strict comparisons mean edges that only touch don't collide: a 10-wide box at x 0 and
        // another at x 10 give 0 + 10 > 10, which is false.
        if (this.xpos + this.crx < other.xpos + other.crx + other.crw
                && this.xpos + this.crx + this.crw > other.xpos + other.crx
                && this.ypos + this.cry < other.ypos + other.cry + other.crh
                && this.ypos + this.cry + this.crh > other.ypos + other.cry) {
            return true;
        }
        return false;
    }

    public boolean isCollidingWithPos(int px, int py) {
        // The left and top edges count as inside and the right and bottom edges don't.
        if (px >= this.xpos + this.crx && px < this.xpos + this.crx + this.crw
                && py >= this.ypos + this.cry && py < this.ypos + this.cry + this.crh) {
            return true;
        }
        return false;
    }

    public void setCollisionRectangle(int rx, int ry, int rw, int rh) {
        this.crx = rx;
        this.cry = ry;
        this.crw = rw;
        this.crh = rh;
    }

    public void draw(Graphics g) {
        if (this.mode == 0) {
            // Clips to where the frame overlaps the 101 by 80 screen: xpos -5 with a 16-wide frame
            // gives clipX 0 and clipW 11.
            int clipX = this.xpos;
            int clipY = this.ypos;
            int clipW = this.frameWidth;
            int clipH = this.frameHeight;
            if (clipX < 0) {
                clipW += clipX;
                clipX = 0;
            }
            if (clipX + clipW > 101) {
                clipW = 101 - clipX;
            }
            if (clipY < 0) {
                clipH += clipY;
                clipY = 0;
            }
            if (clipY + clipH > 80) {
                clipH = 80 - clipY;
            }
            // A frame that is wholly off screen draws nothing and leaves the clip unchanged.
            if (clipW > 0 && clipH > 0) {
                g.setClip(clipX, clipY, clipW, clipH);
                // Frames are laid out column by column; frames past the first sheet come from the second image
                if (this.frame < this.frameCount) {
                    // With frameRows 2, frame 5 gives col 2 and row 1, and the sheet is shifted
                    // left two frame widths and up one frame height.
                    int col = this.frame / this.frameRows;
                    int row = this.frame % this.frameRows;
                    g.drawImage(this.image, this.xpos - col * this.frameWidth, this.ypos - row * this.frameHeight, Graphics.LEFT | Graphics.TOP);
                } else {
                    // The second image uses the first sheet's layout, so frame 8 with frameCount 8
                    // is frame 0 of image2.
                    int f = this.frame - this.frameCount;
                    int col = f / this.frameRows;
                    int row = f % this.frameRows;
                    g.drawImage(this.image2, this.xpos - col * this.frameWidth, this.ypos - row * this.frameHeight, Graphics.LEFT | Graphics.TOP);
                }
            }
        } else {
            // No clip is set here, so the clip left by earlier drawing applies.
            g.drawImage(this.image, this.xpos, this.ypos, Graphics.LEFT | Graphics.TOP);
        }
    }
}
