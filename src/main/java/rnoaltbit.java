/*
 * Simulates a ring of excitable points whose voltage u and gate variables h and f follow a
 * piecewise model, stepped by explicit Euler with a three-point diffusion term. A background
 * thread calls repaint every nspeed ms unless the mouse is held. While nstop is below 5, paint
 * both draws u and advances the ring 19 steps, so drawing and stepping share one thread. Buttons
 * set initial stimuli, pause, speed and ring length, and period and APD come from crossings of
 * 0.25 at point 34.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class rnoaltbit extends Applet implements MouseListener, ActionListener, Runnable  {
     Point p;
     Button butt,butf,buts,butr,butrs,butla,butsm;
     Image Buffer;
     Graphics gBuffer;
     /**
      * nx is the ring length, held between 40 and 375 by the size buttons; nstop 1 means running
      * and 10 paused; nspeed is the sleep in ms between repaints.
      */
     int nx=365,nstop=1,nspeed=10;
     double pp;
     boolean down;
     boolean firsttime = true;
     double u[] = new double[500];
     double h[] = new double[500];
     double f[] = new double[500];
     double ut[] = new double[500];
     /**
      * Table of (1 + tanh(10(u-0.7)))/53 for u from vmin in steps of dvt, covering about -0.25 to
      * 2.25; it is indexed by truncating (u-vmin)/dvt.
      */
     double isit[] = new double[12500];
     double a=0.1,gama=1.0,b=0.5,eps=0.01,delta;
     double dt=0.5*0.3,dx=1.25,dx2,Dlap=1.0;
     double xpp,xqq,ifi,iso,isi,xp,xq;
     double dvt=0.0002,vmin=-0.25;
     int ntab;
     double tab,xu,period,apd,apdo,up;
     /**
      * nper1 counts steps since the last upstroke at point 34, and nper2 and nper3 hold the two
      * previous intervals; apdsen and napd count steps until the downstroke; step counts times dt
      * give the values shown in ms.
      */
     int nper3,nper2,nper1,nsen,napd,apdsen;
     Thread runner;

     public void init() {
       dx2=dx*dx;
       for(int i=0;i<400;i++){
        u[i]=0.;
        h[i]=1.;
        f[i]=0.7;
        ut[i]=0.;
       }
       for(int i=0;i<12500;i++){
         xu=vmin+i*dvt;
         isit[i]=(1.+(Math.exp(10.*(xu-0.7))-Math.exp(10.*(-xu+0.7)))/(Math.exp(10.*(xu-0.7))+Math.exp(10.*(-xu+0.7))))/53.;
       }
       (runner = new Thread(this)).start(); 
       addMouseListener(this);
       Buffer = createImage(620,290);
       gBuffer = Buffer.getGraphics();
       butt = new Button("     Start     ");
       butt.setBackground(Color.red);
       butt.addActionListener(this);
       add(butt);
       butf = new Button("Faster");
       butf.addActionListener(this);
       add(butf);
       buts = new Button("Slower");
       buts.addActionListener(this);
       add(buts);
       butr = new Button("Reset");
       butr.addActionListener(this);
       add(butr);
       butrs = new Button("Restart");
       butrs.addActionListener(this);
       add(butrs);
       butla = new Button("Increase ring size by 5 pts.");
       butla.addActionListener(this);
       add(butla);
       butsm = new Button("Decrease ring size by 5 pts.");
       butsm.addActionListener(this);
       add(butsm);
     }

     public void mouseClicked(MouseEvent me) {
     }

     public void mouseEntered(MouseEvent me) {
     }

     public void mouseExited(MouseEvent me) {
     }
 
     public void mousePressed(MouseEvent me) {
	p = me.getPoint();
	pp=p.y;
	down = true;
    }

    public void mouseReleased(MouseEvent me) {
	down = false;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == butt) {
	  // On the first press, points 20 to 39 are raised to 0.5 and points 40 to 59 start with h at
	  // zero, which zeroes their ifi term until h recovers.
	  if (firsttime) {
	    butt.setBackground(new Color(192,192,192));
	    butt.setLabel("  Stop  ");
	    for(int i=0;i<400;i++){
	     u[i]=0.;
	     h[i]=1.;
	     f[i]=0.8;
	     nstop=1;
            }
           for(int i=20;i<40;i++){
             u[i]=0.5;
	    h[i+20] = 0.;
           }
	  } else {
	    if (butt.getLabel().equals("Continue")) {
	      butt.setLabel("  Stop  ");
	      nstop=1;
	    } else {
	      butt.setLabel("Continue");
	      nstop=10;
	    }
	  }
	  firsttime = false;
	}
 	if (e.getSource() == butr) {
	    nper1=0;nper2=0;nper3=0;nsen=0;
	    for(int i=0;i<400;i++){
	     u[i]=0.;
	     h[i]=1.;
	     f[i]=1.;
             }
	}
	if (e.getSource() == butrs) {
	    nper1=0;nper2=0;nper3=0;nsen=0;
	    for(int i=0;i<400;i++){
	      u[i]=0.;
	      h[i]=1.;
	      f[i]=0.8;
            }
            for(int i=20;i<40;i++){
	      u[i]=0.5;
	      // Restart zeroes h on points 30 to 49 instead, overlapping the upper half of the
	      // stimulus.
	      h[i+10] = 0.;
            }
	}
	if (e.getSource() == butf) {
	    nspeed = nspeed-2;
 	    // From the start value 10 the steps are 8, 6, 4, 2, then 0 is raised back to 2 and the
 	    // label is blanked.
 	    if (nspeed < 1) {
              nspeed=2;
	      butf.setLabel("      ");
 	    }
	}
	if (e.getSource() == buts) {
	  nspeed = nspeed+2;
	  butf.setLabel("Faster");
	}
	if (e.getSource() == butla) {
 	    // Clamping to 370 before adding 5 caps nx at 375, inside the 500-long arrays.
 	    if (nx>370) {
	      nx=370;
              butla.setLabel("             ");
 	    }
            // new points copy the state of the last point
            for(int i=nx;i<nx+5;i++) {
              u[i]=u[nx-1];
	      h[i]=h[nx-1];
	      f[i]=f[nx-1];
	    }
           nx=nx+5;
           butsm.setLabel("Decrease ring size by 5 pts.");
           }
	if (e.getSource() == butsm) {
	  nx = nx - 5;
 	  if (nx < 40) {
	    nx=40;
            butsm.setLabel("           ");
 	  }
          butla.setLabel("Increase ring size by 5 pts.");
        }
    }

    /**
     * Skips the default background clear, since the whole frame comes from the off-screen buffer.
     */
    public void update(Graphics g) {
	paint(g);
    }

    public void paint( Graphics g )  {
     gBuffer.setColor(new Color(192,192,192));
     gBuffer.fillRect(0,0,500,290);
     gBuffer.setColor(Color.white);
     gBuffer.fillRect(21,61,nx-1,199);
     gBuffer.setColor( Color.blue);
     gBuffer.drawRect(20,60,nx,200);
     gBuffer.setColor( Color.blue);
     if(period>0) gBuffer.drawString("Period="+String.valueOf((int)period)+" ms",200,280);
     else gBuffer.drawString("Period=",200,280);
     if(apdo>0) gBuffer.drawString("APD_old= "+String.valueOf((int)apdo)+"ms",395,220);
     else gBuffer.drawString("APD_old= ",395,220);
     if(apd>0) gBuffer.drawString("APD_new="+String.valueOf((int)apd)+"ms",395,250);
     else gBuffer.drawString("APD_new=",395,250);
     gBuffer.setColor( Color.black);
     gBuffer.drawString("V",3,155);
     gBuffer.drawString("(mV)",0,165);
     gBuffer.drawString("L= ("+String.valueOf(nx)+") points",80,280);
     for(int j=0;j<nx-1;j++){
       int y1=(int)(200.-100.*u[j]);
       int y2=(int)(200.-100.*u[j+1]);
       gBuffer.drawLine(j+20,y1,j+21,y2);
     }
     if(nstop<5) {
      for(int nnn=1;nnn<20;nnn++){
       // first point of the ring
       tab=(u[0]-vmin)/dvt;
       ntab=(int)tab;
       xp=0.;
       xq=0.;
       xqq=0.;
       xpp=0.;
       if(u[0]>0.25) xp=1.;
       if(u[0]>0.05) xq=1.;
       if(u[0]>0.6) xpp=1.;
       if(u[0]>0.5) xqq=1.;
       // The denominator is 20 in every branch, so h recovers toward 1 with time constant 20 while
       // u is at most 0.25 and decays with 10 above it; from h 0, one step gives 0.0075.
       h[0]=h[0]+dt*((1.-xp)*(1.-h[0])/((1.-xq)*(20.*xqq+(1.-xqq)*20.)+20.*xq)-xp*h[0]/10.);
       f[0]=f[0]+dt*((1.-xp)*(1.-f[0])/45.-xp*f[0]/800.);
       ifi=-h[0]*(u[0]-0.1)*(1.-u[0])*xp/0.15;
       iso=(u[0]-0.0)*(1.-xpp)*(1.-h[0])/1.5+xp/31.;
       isi=-f[0]*isit[ntab];
       // u[nx-1] mirrors u[0], so the neighbours of point 0 are u[nx-2] and u[1], and the ring has
       // nx-1 distinct points.
       ut[0]=u[0]+Dlap*(u[nx-2]+u[1]-2*u[0])*dt/dx2-dt*(ifi+iso+isi);
       // last point of the ring
       xp=0.;
       xq=0.;
       xpp=0.;
       xqq=0.;
       if(u[nx-1]>0.25) xp=1.;
       if(u[nx-1]>0.05) xq=1.;
       if(u[nx-1]>0.6) xpp=1.;
       if(u[nx-1]>0.5) xqq=1.;
       tab=(u[nx-1]-vmin)/dvt;
       ntab=(int)tab;
       h[nx-1]=h[nx-1]+dt*((1.-xp)*(1.-h[nx-1])/((1.-xq)*(20.*xqq+(1.-xqq)*20.)+20.*xq)-xp*h[nx-1]/10.);
       f[nx-1]=f[nx-1]+dt*((1.-xp)*(1.-f[nx-1])/45.-xp*f[nx-1]/800.);
       ifi=-h[nx-1]*(u[nx-1]-0.1)*(1.-u[nx-1])*xp/0.15;
       iso=(u[nx-1]-0.0)*(1.-xpp)*(1.-h[nx-1])/1.5+xp/31.;
       isi=-f[nx-1]*isit[ntab];
       ut[nx-1]=u[nx-1]+Dlap*(u[nx-2]+u[1]-2*u[nx-1])*dt/dx2-dt*(ifi+iso+isi);
       // interior points
       for(int i=1;i<nx-1;i++){
        xp=0.;
        xq=0.;
        xpp=0.;
        xqq=0.;
        if(u[i]>0.25) xp=1.;
        if(u[i]>0.05) xq=1.;
        if(u[i]>0.6) xpp=1.;
        if(u[i]>0.5) xqq=1.;
        tab=(u[i]-vmin)/dvt;
        ntab=(int)tab;
        
        h[i]=h[i]+dt*((1.-xp)*(1.-h[i])/((1.-xq)*(20.*xqq+(1.-xqq)*20.)+20.*xq)-xp*h[i]/10.);
        f[i]=f[i]+dt*((1.-xp)*(1.-f[i])/45.-xp*f[i]/800.);
        ifi=-h[i]*(u[i]-0.1)*(1.-u[i])*xp/0.15;
        iso=(u[i]-0.0)*(1.-xpp)*(1.-h[i])/1.5+xp/31.;
        isi=-f[i]*isit[ntab];
        // New values go into ut, so every point is updated from the same old u.
        ut[i]=u[i]+Dlap*(u[i+1]+u[i-1]-2*u[i])*dt/dx2-dt*(ifi+iso+isi);
       }
       // crossings of 0.25 at point 34 give the period and the APD
       up=(u[34]-0.25)*(ut[34]-0.25);
       // up is negative when 0.25 lies between the old and new value. A rising crossing closes an
       // interval, and period averages the last two; for example, 2000 and 2002 steps give 300.15
       // ms.
       if((up)<0. && ut[34]>u[34]){
	nper3=nper2;
	nper2=nper1;
	if(nper3>0){
	 period=(nper3+nper2)*dt/2.; 
	}
	else period=nper2*dt; 
        nper1=0;
        nsen=1; 
	apdsen=1; 
       }
       // A falling crossing ends the APD count and keeps the previous APD in apdo.
       if((up)<0. && ut[34]<u[34]){
        apdsen=0;
	 if(apd>0) apdo=apd;
         apd=napd*dt;
         napd=0;
       }
       if(apdsen==1) napd++;

       if(nsen==1){
       nper1++;
       }
       for(int i=0;i<nx;i++){
        u[i]=ut[i];
       }
	  // Copying point 0 into the last point keeps the two ends equal, which closes the ring.
	  h[nx-1]=h[0];
	  f[nx-1]=f[0];
	  u[nx-1]=u[0];
      }
     }
      g.drawImage(Buffer, 0, 0,this);
    }

       // Interrupting the thread's sleep ends the loop in run.
       public void destroy() {
              runner.interrupt();
       }

       /**
        * Stepping happens only in paint, so holding the mouse down, which stops repaints, also
        * freezes the simulation.
        */
       public void run() {
              try {
               while (true) {
                     Thread.sleep(nspeed);
                    if (!down) {
                     repaint();
                    }
              }
           } catch (Exception e) {
              }
       }                              


}
