/*
 * Plots a restitution curve of APD against diastolic interval (DI) on fixed axes and, after a
 * mouse press, a cobweb iteration of the beat-to-beat map that the curve defines. The press point
 * pi seeds the iteration. The point p, moved by dragging, sets the cycle length, drawn as a line
 * of slope -1. After release p is null, so the next paint draws only the axes and the curve.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

//Applet
public class Hopf extends Applet implements MouseListener, MouseMotionListener {
    Point p;
    Point pi;

    public void init() {
	addMouseListener(this);  
        addMouseMotionListener(this);
    }

    public void mouseClicked(MouseEvent me) {
    }
    public void mouseEntered(MouseEvent me) {
    }
    public void mouseExited(MouseEvent me) {
    }
     public void mousePressed(MouseEvent me) {
	p = me.getPoint();
	pi = me.getPoint();
        repaint();
    }
    public void mouseReleased(MouseEvent me) {
        p = null;
    }
    public void mouseDragged(MouseEvent me) {
	p = me.getPoint();
        repaint();
    }
  public void mouseMoved(MouseEvent me) {
  }

    public void paint(Graphics g) {
       g.setColor( Color.blue);
       Dimension d = getSize();
       g.drawRect(0, 0, d.width-1, d.height-1);
       g.setColor( Color.orange);
       g.drawOval(112, 70, 2, 2);
       g.setColor( Color.black);
       g.drawLine(20, 20, 20,320);
       g.drawLine(20, 320,320,320);
       g.drawString("100",100,335);
       g.drawString("200",200,335);
       g.drawString("300",300,335);
       g.drawString("100",2,240);
       g.drawString("200",2,140);
       g.drawString("300",2,40);
       g.drawString("APD",2,185);
       g.drawString("DI",175,342);
       int i,j;
       double tm,stepp,gap;
       int iblock=0;
       // restitution curve: APD as a function of the diastolic interval
       stepp=1.0;
       gap=0.0;
       // Plot x 50 is DI 0 and each pixel is one DI unit; APD starts at 30.06 (y 289) and rises
       // toward 300.06.
       for(i=0;i<300;i++){
        g.drawLine(i+20+30,(int)(320.0-(0.06*(1.-3000.*Math.exp(-gap/50.)-1500.*Math.exp(-gap/10.))+300.)),i+20+30+1,(int)(320.0-(0.06*(1.-3000.*Math.exp(-(gap+stepp)/50.)-1500.*Math.exp(-(gap+stepp)/10.))+300.)));
        gap +=stepp;
       }
       if(p==null || pi==null)
        return;
       g.setColor(Color.blue);
       // ilen is x plus y in plot coordinates with origin (20,320), so the blue line holds every
       // point where DI plus APD equals ilen; p at (120,220) gives ilen 200.
       int ilen= p.x-20+320-p.y;
       g.drawLine(20,320-ilen,20+ilen,320);
       // A pi.x of 150 gives DI 100, APD about 275.7 and j 44.
       tm=pi.x-50;
       double apd=.06*(1.-3000.*Math.exp(-tm/50.)-1500.*Math.exp(-tm/10.))+300.;
       j=(int)(320. - apd);
       // idi is the next diastolic interval, the cycle length minus the APD just read from the
       // curve.
       int idi=(int)(ilen-apd);
       g.setColor(Color.darkGray);
       i= pi.x-20+320-pi.y;
       g.drawLine(20,320-i,20+i,320);
       g.setColor(Color.red);
       // A DI below zero, left of where the curve starts, counts as conduction block; once iblock
       // is set, the loop draws no more segments.
       if(pi.x< 50)
	iblock++;
       if(iblock<1) g.drawLine(pi.x,pi.y,pi.x,j);
       int itop=j;
       g.drawLine(pi.x,j,idi+20,itop);
       if(idi+20<50)
	iblock++;
       // cobweb iteration: vertical steps to the curve, horizontal steps back to the line
       for(i=0;i<40;i++)
       {
         // The curve is plotted with a 30-pixel offset, so plot x idi+20 maps to DI idi-30.
         tm=idi-30;
         int ix=idi;
         int ibot=itop;
         apd=.06*(1.-3000.*Math.exp(-tm/50.)-1500.*Math.exp(-tm/10.))+300.;
         itop=(int)(320. - apd);
         if(iblock < 1) g.drawLine(ix+20,ibot,ix+20,itop);
         if(ix+20<50)
          iblock++;
         idi=(int)(ilen-apd);
	 if(iblock<1 ) g.drawLine(ix+20,itop,idi+20,itop);
         if(idi+20<50)
          iblock++;
       }
       if(iblock >= 1){
        g.drawString("Conduction",28,100);
        g.drawString("Block",40,117);
       }      
    }

}
