/*
 * Holds a player width and height fixed at construction; toString formats them for debug messages.
 */
package uk.co.quarator.echo.delegate.spring;

class Dimensions {

    int width;
    int heigth;

    Dimensions(int width, int height){
        this.width=width;
        this.heigth=height;
    }

    public String toString(){
        return "[w: "+width+",h: "+heigth+"]";
    }

}
