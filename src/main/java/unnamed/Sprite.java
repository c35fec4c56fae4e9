/*
 * A GameObject that picks its image from two sprite sheets by a type code and draws itself on a
 * BufferCanvas. The type chooses one frame at construction and another in selectImage. moveBy
 * shifts the object and draws it while it lies inside a vertical band.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Sprite extends GameObject
{
    public Image image;
    public BlockSprites imageSource;
    public BufferCanvas canvas;
        
    //random chance scale to 5
    public Random random;
    /**
     * Arguments are stored crosswise: x goes to originY, y to x and type to originX, and originX
     * is the type code used to pick frames. Types other than 1, 2 and 9–12 leave image null.
     */
    public Sprite(BufferCanvas canvas,BlockSprites sprites, int x, int y, int type)
    {
        this.canvas = canvas;
        imageSource = sprites;
        this.originY = x;
        this.x = y;
        this.originX = type;
        dead = false;
        removed = false;            
        random = new Random();
            
        if(originX == 1)
        {
                    
            image = imageSource.blockSheet.getFrame(15);                
        }
        else if(originX == 2)
        {                    
            // nextInt(5) picks one of tileSheet frames 0–4 at random for each type-2 sprite.
            image = imageSource.tileSheet.getFrame(random.nextInt(5));
                
        }     

        else if(originX == 9)
        {
                    
            image  = imageSource.tileSheet.getFrame(5);                
        }
        else if(originX == 10)
        {
                    
            image  = imageSource.tileSheet.getFrame(6);
                
        } 
        else if(originX == 11)
        {
                    
            image  = imageSource.tileSheet.getFrame(8);                
        }
        else if(originX == 12)
        {
                    
            image  = imageSource.tileSheet.getFrame(7);                
        }                 
    } 
    /**
     * Switches to the second frame set: type 2 moves to blockSheet frame 15, and types 9–12 move
     * to tileSheet frames 9, 10, 12 and 11.
     */
    public final void selectImage()
    {
        if(originX == 1)
        {
                    
            image = imageSource.blockSheet.getFrame(15);                
        }    
        else if(originX == 2)
        {                    
            image = imageSource.blockSheet.getFrame(15);
        }
        else if(originX == 9)
        {
                    
            image  = imageSource.tileSheet.getFrame(9);                
        }
        else if(originX == 10)
        {
                    
            image  = imageSource.tileSheet.getFrame(10);
                
        } 
        else if(originX == 11)
        {
                    
            image  = imageSource.tileSheet.getFrame(12);                
        }
        else if(originX == 12)
        {
                    
            image  = imageSource.tileSheet.getFrame(11);                
        }  
        visible = true;
    }
    public final void moveBy(int offsetX, int offsetY)
    {

        this.x += offsetX;
        // offsetY is stored in height and also shifts the drawn horizontal position.
        this.height = offsetY;
            
        if(!removed)        
            drawSprite(offsetY);
    }
    private void drawSprite(int offsetY)
    {
        //only draw if within display bounds
        if( this.x > -21 && this.x < 321 )
        {
            // x is used as the screen y here, and originY plus offsetY as the screen x: with x
            // 100, originY 50 and offsetY 10, the image is drawn at (60, 100). dead is true only
            // when x lies between -21 and 321, exclusive.
            canvas.drawToScreen(image, originY + offsetY, x);
            dead = true;
        }
        else
            dead = false;
    }
}
