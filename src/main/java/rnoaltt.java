/*
 * Simulates a one-dimensional ring of excitable cells as an applet, advancing voltage u and gate
 * variables h and f with explicit Euler steps and drawing the voltage profile. A background thread
 * sleeps nspeed ms and then calls repaint unless the mouse is held down. While nstop is below 5,
 * paint both draws the profile and advances the model, so model time moves only when frames are
 * painted. Buttons rewrite the shared arrays and counters between frames, and period and action
 * potential duration are measured at node 34.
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

public class rnoaltt extends Applet implements MouseListener,ActionListener, Runnable
{   
    Point p;
	double pp;
	Button butt,butf,buts,butr,butrs,butla,butsm;
	Image Buffer;
	Graphics gBuffer;
	/**
	 * nx is the ring length in points; nstop 1 lets paint step the model and 10 freezes it; nspeed
	 * is the thread's sleep in ms.
	 */
	int nx=360,nstop=1,nspeed=10;
    boolean down,firsttime=true;
	/**
	 * Arrays hold 500 entries so nx can grow; ut receives each step's new voltages so every node
	 * is updated from the old ones.
	 */
	double u[]=new double [500];
    double h[]=new double [500];
    double f[]=new double [500];
    double ut[]=new double [500];
	/**
	 * Table grid starts at vmin with spacing dvt, so 12500 entries cover -0.25 up to 2.25; u=0.5
	 * maps to index (0.5+0.25)/0.0002 = 3750.
	 */
	double isit[]=new double [12500];
	double a=0.1, gama=1.0, b=0.5, eps=0.01, delta, dt=0.1, dx=1.25, dx2, Dlap=1.0;
	double xpp,xqq,ifi,iso,isi,xp,xq,dvt=0.0002,vmin=-0.25;
	int ntab;
	double tab,xu,period,apd,apdo,up;
	int nper3,nper2,nper1,nsen,napd,apdsen;
	Thread runner;
    
	public void init()
	{
	   int i;
	   // With dx=1.25, dx2 is 1.5625, so each step's diffusion factor dt/dx2 is 0.064.
	   dx2=dx*dx;
	   for(i=0;i<400;i++)
		{
		    u[i]=0.0;h[i]=1.0;f[i]=0.7;ut[i]=0.0;
		}
	   // lookup table of the slow inward current over the voltage range
	   for(i=0;i<12500;i++)
		{
			// Sigmoid centred at 0.7 whose value runs from 0 to 2/53.
			xu=vmin+i*dvt;
			isit[i]=(1.0+(Math.exp(10.0*(xu-0.7))-Math.exp(10.0*(-xu+0.7)))/(Math.exp(10.0*(xu-0.7))+
				Math.exp(10.0*(-xu+0.7))))/53.0;
        }
		
	   (runner=new Thread(this)).start();
	   addMouseListener(this);
       Buffer=createImage(620, 290);
       gBuffer=Buffer.getGraphics();
	   butt=new Button("     Start     ");
	   butt.setBackground(Color.red);
	   butt.addActionListener(this);
	   add(butt);
	   butf=new Button("Faster");
	   butf.addActionListener(this);
	   add(butf);
	   buts=new Button("Slower");
	   buts.addActionListener(this);
	   add(buts);
	   butr=new Button("Reset");
	   butr.addActionListener(this);
	   add(butr);
	   butrs=new Button("Restart");
	   butrs.addActionListener(this);
	   add(butrs);
	   butla=new Button("Increase ring size by 5 pts.");
	   butla.addActionListener(this);
	   add(butla);
	   butsm=new Button("Decrease ring size by 5 pts.");
	   butsm.addActionListener(this);
	   add(butsm);
   }
	public void mouseClicked(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
    public void mousePressed(MouseEvent e)
	{
	   p=e.getPoint();
	   pp=p.y;
	   // While down is true, run skips repaint, which also halts stepping.
	   down=true;
    }
	public void mouseReleased(MouseEvent e)
	{
		down=false;
	}
	public void actionPerformed(ActionEvent ae)
	{
		int i;
		if(ae.getSource()==butt)
		{
            if(firsttime)
			{
			   butt.setBackground(new Color(192,192,192));
			   butt.setLabel("Stop");
               for(i=0;i<400;i++){
			   u[i]=0.0;h[i]=1.0;f[i]=0.8;nstop=1;}
			   // First start seeds a stimulus: u=0.5 on nodes 20 to 39 and h zeroed on nodes 40 to
			   // 59 beside them.
			   for(i=20;i<40;i++){u[i]=0.5;h[i+20]=0.0;}
			}
			else{
			     if(butt.getLabel().equals("Cont."))
				  {
				     butt.setLabel("Stop");
                     nstop=1;
				  }
				  else
				  {
                     butt.setLabel("Cont.");
					 nstop=10;
				  }
			}
			firsttime=false;
		}
		if(ae.getSource()==butr)
		{
		    nper1=0;nper2=0;nper3=0;nsen=0;
			// Reset leaves every node at rest with f=1.0 and no stimulus.
			for(i=0;i<400;i++){u[i]=0.0;h[i]=1.0;f[i]=1.0;}
		}
		if(ae.getSource()==butrs)
		{
		    nper1=0;nper2=0;nper3=0;nsen=0;
			for(i=0;i<400;i++){u[i]=0.0;h[i]=1.0;f[i]=0.8;}
			// Restart zeroes h on nodes 30 to 49, overlapping the stimulated block on nodes 30 to
			// 39.
			for(i=20;i<40;i++){u[i]=0.5;h[i+10]=0.0;}
		}
		if(ae.getSource()==butf)
		{
		   nspeed-=2;
		   // From 10, five presses reach 0, which is clamped to 2 and blanks the label.
		   if(nspeed<1){nspeed=2;butf.setLabel("      ");}
		}
		if(ae.getSource()==buts)
		{
		   nspeed+=2;
		   butf.setLabel("Faster");
		}
		if(ae.getSource()==butla)
		{
			// nx is capped at 370 before growing, so the largest ring is 375; the new points copy
			// the last node's state.
			if(nx>370){nx=370;butla.setLabel("             ");}
			for(i=nx;i<nx+5;i++)
			{
			    u[i]=u[nx-1];
				h[i]=h[nx-1];
				f[i]=f[nx-1];
			}
			nx+=5;
			butsm.setLabel("Decrease ring size by 5 pts.");
		}
		if(ae.getSource()==butsm)
		{
		   nx-=5;
		   // Ring size never drops below 40.
		   if(nx<40){nx=40;butsm.setLabel("           ");}
            butla.setLabel("Increase ring size by 5 pts.");		   
		}
	}
	 public void update(Graphics g)
	{
		// Skips the default clear; the whole frame is composed offscreen first.
		paint(g);
    }
	public void paint(Graphics g)
	{
		int i,k;
		gBuffer.setColor(new Color(192,192,192));
		gBuffer.fillRect(0,0,500,290);
		gBuffer.setColor(Color.white);
		gBuffer.fillRect(21,61,nx-1,199);
		gBuffer.setColor(Color.blue);
		gBuffer.drawRect(20,60,nx,200);
		gBuffer.setColor(Color.blue);
		if(period>0.0)
			gBuffer.drawString("Period="+String.valueOf((int)(period))+" ms",200,280);
		else
		  gBuffer.drawString("Period=",200,280);
 		if(apdo>0.0)
			gBuffer.drawString("APD_old= "+String.valueOf((int)(apdo))+"ms",395,220);
		else
		  gBuffer.drawString("APD_old= ",395,220);
		if(apd>0.0)
			gBuffer.drawString("APD_new="+String.valueOf((int)(apd))+"ms",395,250);
		else
		  gBuffer.drawString("APD_new=",395,250);
		gBuffer.setColor(Color.black);
		gBuffer.drawString("V",3,155);
		gBuffer.drawString("(mV)",0,165);
		gBuffer.drawString("L= ("+String.valueOf(nx)+") points",100,280);
		for(i=0;i<nx-1;i++)
		{
            // Plots y = 200 - 100u, so u=1 lands at y=100.
            int y1=(int)(200.0-100.0*u[i]);
			int y2=(int)(200.0-100.0*u[i+1]);
			gBuffer.drawLine(i+20,y1,i+21,y2);
		}
		if(nstop<5)
		{
			// Nineteen Euler steps of dt=0.1 per frame, 1.9 time units.
			for(k=1;k<20;k++)
			{
				tab=(u[0]-vmin)/dvt;
				ntab=(int)(tab);
				xp=0.0;xq=0.0;xqq=0.0;xpp=0.0;
				// Heaviside switches at voltage thresholds 0.25, 0.05, 0.6 and 0.5.
				if(u[0]>0.25){xp=1.0;}
				if(u[0]>0.05){xq=1.0;}
				if(u[0]>0.6){xpp=1.0;}
				if(u[0]>0.5){xqq=1.0;}
				// h recovers with time constant 150 below 0.05 and 20 between 0.05 and 0.25, and
				// above 0.25 decays with time constant 10.
				h[0]=h[0]+dt*((1-xp)*(1-h[0])/((1-xq)*(20*xqq+(1-xqq)*150)+20*xq)-xp*h[0]/10);
				f[0]=f[0]+dt*((1-xp)*(1-f[0])/45-xp*f[0]/800);
				ifi=-h[0]*(u[0]-0.1)*(1-u[0])*xp/0.15;
				iso=(u[0]-0.0)*(1-xpp)*(1-h[0])/1.5+xp/31.0;
				isi=-f[0]*isit[ntab];
				// Node 0 takes u[nx-2] and u[1] as neighbours because u[nx-1] duplicates u[0].
				ut[0]=u[0]+Dlap*(u[nx-2]+u[1]-2*u[0])*dt/dx2-dt*(ifi+iso+isi);
				xp=0.0;xq=0.0;xpp=0.0;xqq=0.0;
				if(u[nx-1]>0.25){xp=1.0;}
				if(u[nx-1]>0.05){xq=1.0;}
				if(u[nx-1]>0.6){xpp=1.0;}
				if(u[nx-1]>0.5){xqq=1.0;}
				tab=(u[nx-1]-vmin)/dvt;
				ntab=(int)(tab);
				h[nx-1]=h[nx-1]+dt*((1-xp)*(1-h[nx-1])/((1-xq)*(20*xqq+(1-xqq)*150)+20*xq)-xp*h[nx-1]/10);
				f[nx-1]=f[nx-1]+dt*((1-xp)*(1-f[nx-1])/45-xp*f[nx-1]/800);
				ifi=-h[nx-1]*(u[nx-1]-0.1)*(1-u[nx-1])*xp/0.15;
				iso=(u[nx-1]-0.0)*(1-xpp)*(1-h[nx-1])/1.5+xp/31.0;
				isi=-f[nx-1]*isit[ntab];
				ut[nx-1]=u[nx-1]+Dlap*(u[nx-2]+u[1]-2*u[nx-1])*dt/dx2-dt*(ifi+iso+isi);
				for(i=1;i<nx-1;i++)
				{
					xp=0.0;xq=0.0;xpp=0.0;xqq=0.0;
					if(u[i]>0.25){xp=1.0;}
					if(u[i]>0.05){xq=1.0;}
					if(u[i]>0.6){xpp=1.0;}
					if(u[i]>0.5){xqq=1.0;}
					tab=(u[i]-vmin)/dvt;
				    ntab=(int)(tab);
					h[i]=h[i]+dt*((1-xp)*(1-h[i])/((1-xq)*(20*xqq+(1-xqq)*150)+20*xq)-xp*h[i]/10);
					f[i]=f[i]+dt*((1-xp)*(1-f[i])/45-xp*f[i]/800);
					ifi=-h[i]*(u[i]-0.1)*(1-u[i])*xp/0.15;
					iso=(u[i]-0.0)*(1-xpp)*(1-h[i])/1.5+xp/31.0;
					isi=-f[i]*isit[ntab];
					ut[i]=u[i]+Dlap*(u[i+1]+u[i-1]-2*u[i])*dt/dx2-dt*(ifi+iso+isi);
				}
				// period and APD measured at node 34 from threshold crossings
				up=(u[34]-0.25)*(ut[34]-0.25);
				// Upstroke: period averages the last two intervals once both exist, e.g. 100 and
				// 110 steps give 210*0.1/2 = 10.5.
				if((up<0.0)&&(ut[34]>u[34]))
				{
						nper3=nper2;
						nper2=nper1;
						if(nper3>0)
						  period=(nper3+nper2)*dt/2;
						else
						  period=nper2*dt;
						nper1=0;
						nsen=1;
						apdsen=1;
				}
				// Downstroke ends the duration, e.g. napd=2500 gives 250, and the previous value
				// moves to apdo.
				if((up<0.0)&&(ut[34]<u[34]))
				{
					apdsen=0;
					if(apd>0.0)
						apdo=apd;
					apd=napd*dt;
					napd=0;
				}
				if(apdsen==1)napd+=1;
				if(nsen==1)nper1++;
                // Copy happens only after every node has been computed from the old u.
                for(i=0;i<nx;i++)
					u[i]=ut[i];
				// ring closure: last node mirrors the first
				h[nx-1]=h[0];
				f[nx-1]=f[0];
				u[nx-1]=u[0];
			}
        }
		// Puts the finished frame on screen in one draw.
		g.drawImage(Buffer,0,0,this);
	}
	// Interrupting the thread's sleep ends its loop in run.
	public void destroy()
	{
		runner.interrupt();
	}
	public void run()
		{  
		  try{
		      for(;;)
				{
					 // An interrupt during sleep throws and exits the loop.
					 Thread.sleep(nspeed);
					 if(!down)
					  repaint();
				}	
		   }
		   catch (Exception e){}
		}
}
