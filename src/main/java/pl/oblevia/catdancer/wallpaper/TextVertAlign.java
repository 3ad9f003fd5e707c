/*
 * Vertical anchor choices for drawHvAlignedText's text placement.
 */
package pl.oblevia.catdancer.wallpaper;

enum TextVertAlign 
{
    Top, 
    Middle, 
    Baseline, 
    Bottom
}
