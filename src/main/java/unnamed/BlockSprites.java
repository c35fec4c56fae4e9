/*
 * Holds the image strips used to draw level blocks: block, blow and fade strips shared by every
 * zone, plus a tile strip picked by zone. loadImages must run before releaseImages, which frees
 * each strip's frames and then drops every reference.
 */
package unnamed;

public final class BlockSprites {

   public ImageStrip  blockSheet;
   public ImageStrip  blowSheet;
   public ImageStrip  fadeSheet;
   public ImageStrip  tileSheet; 
   
   public BlockSprites() {
   
      
   }
   
   public final void loadImages(int zoneIndex) {
      blockSheet = new ImageStrip("/images/levels/levelblocksnew.png", 16, 20, 20);
      blowSheet = new ImageStrip("/images/npcimgs/blockblow.png", 14, 20, 20);
      fadeSheet = new ImageStrip("/images/levels/fadeblock.png", 7, 20, 20);
      // Zones share tile sets in pairs, so zone 3 gets the wood tiles. A zoneIndex outside 0 to 7
      // leaves tileSheet null, or holding a strip from an earlier load, and releaseImages would
      // then throw on the null.
      switch(zoneIndex)
      {
      case 0:
      case 1:
         tileSheet = new ImageStrip("/images/levels/glowtiles.png", 13, 20, 20);
         break;
      case 2:
      case 3:
         tileSheet = new ImageStrip("/images/levels/woodtiles.png", 13, 20, 20);
         break;
      case 4:
      case 5:
         tileSheet = new ImageStrip("/images/levels/rocktiles.png", 13, 20, 20);
         break;
      case 6:
      case 7:
         tileSheet = new ImageStrip("/images/levels/coretiles.png", 13, 20, 20);
         break;
      } 
   } 
   
   public final void releaseImages() {
       blockSheet.releaseFrames();
       blowSheet.releaseFrames();
       fadeSheet.releaseFrames();
       tileSheet.releaseFrames();
       
       blockSheet = null;
       blowSheet = null;
       fadeSheet = null;
       tileSheet = null;
   }
}
