/*
 * Handles one projectile that the player launches by touching the protractor. Each frame, doAction
 * either turns an idle needle's touch into a launch angle, velocity and rotated image, or, while
 * the needle is active, checks it against every active enemy, moves it and retires it once it
 * leaves the top or either side. doDraw paints whichever bitmap is current at X,Y. All input,
 * enemies, sizes and sounds come through shared Common fields.
 */
package com.games.mosquitoshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Needle{
     boolean Active=false;
    float X=0;
    float Y=0;
    float degree=0;
    float speed=0;
    float moveX=0;
    float moveY=0;
    int No;
    int fpscount=0;
    
    int timer=0;
    
    Bitmap rotatedBitmap;
    
    public void init(int __No,int __x,int __y){
        No=__No;
         rotatedBitmap=Common.B_needle;
        X=__x;
        Y=__y;
    }
    
    void doAction(){
        fpscount++;

        if(!Active && Common.isTouch(Common.B_protractor,Common.PROTRACTOR_X,Common.PROTRACTOR_Y)){
            // Setting TouchEvent to -1 consumes the touch so it is not handled again.
            Common.TouchEvent=-1;
            // The touch is in screen pixels, so the launch point is scaled to match, while X,Y are
            // kept in base units.
            float launchX=Common.PROTRACTOR_X*Common.ScaleRatio;
            float launchY=Common.BASE_HEIGHT*Common.ScaleRatio;
            float dx=Common.TouchX-launchX;
            // Screen Y grows downward, so it is negated to make an upward touch give a positive
            // dy.
            float dy=-(Common.TouchY-launchY);
            // Passing (dx,dy) to atan2 measures the angle clockwise from straight up: a touch
            // directly above gives 0, and one to the right gives pi/2.
            float radian=(float)Math.atan2(dx,dy);
            degree=(float)(360*radian/(Math.PI*2));
            if(degree>0){
            }else{
                // Negative angles wrap into 180 to 360, so -30 becomes 330.
                degree=360+degree;
            }
            // A needle fires only toward the upper half.
            if(degree<90 || degree>270){
                speed=40;
                Active=true;
                timer=30;
                X=Common.PROTRACTOR_X;
                Y=Common.BASE_HEIGHT;
                // For 90 degrees this gives moveX=40 and moveY≈0.
                moveX=(float)(speed*Math.sin(radian));
                moveY=(float)(speed*Math.cos(radian));
                
                Matrix mat = new Matrix();
                mat.postRotate(degree);
            
                int sw = Common.B_needle.getWidth();
                int sh = Common.B_needle.getHeight();
                rotatedBitmap = Bitmap.createBitmap(
                    Common.B_needle,
                    0,
                    0,
                    sw,
                    sh,
                    mat,
                    true);
                if(!Common.onPause){
                    // This starts the first sound that is not playing; if every sound is busy,
                    // none is played.
                    for(int i=0;i<Common.S_syu.length;i++){
                        if(!Common.S_syu[i].isPlaying()){
                            Common.S_syu[i].seekTo(0);
                            Common.S_syu[i].start();
                            break;
                        }
                    }
                }
            }       
        }
        if(Active){
            
            for(int i=0;i<Common.ENEMY_COUNT;i++){
                if(Common.Enemys[i].Active){
                    float ene_x=Common.Enemys[i].X;
                    float ene_y=Common.Enemys[i].Y;
                    // The hit box's half-width is a sixteenth of the sprite width, and its
                    // half-height is the full sprite height.
                    float amari_x=Common.B_mosquito[0].getWidth()/16;
                    float amari_y=Common.B_mosquito[0].getHeight();
                    if(
                        X>ene_x-amari_x && X<ene_x+amari_x
                        && Y>ene_y-amari_y && Y<ene_y+amari_y
                    ){
                        Common.Enemys[i].Active=false;
                        Common.Enemys[i].timer=Common.SOUND_TIME;
                    }
                    
                }
            }
            if(timer>0){
                timer--;
            }
                X+=moveX;
                Y-=moveY;  
                // There is no bottom check because a needle only travels upward.
                if(Y<0-Common.B_needle.getHeight()/2 ||
                    X<0-Common.B_needle.getWidth()/2
                    || X >Common.BASE_WIDTH+Common.B_needle.getWidth()/2    
                  ){
                    timer=0;
                    Active=false;
                    rotatedBitmap=Common.B_needle;
                }           
        }   
    }
    void doDraw(Canvas cvs,Paint paint){
        Common.drawBitmap(cvs,rotatedBitmap,(int)X,(int)Y);
    }
}
