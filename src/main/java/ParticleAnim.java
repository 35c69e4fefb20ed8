import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ParticleAnim implements Runnable, KeyListener, ImageObserver, MouseListener
{
    GameFrame gf = new GameFrame();
    volatile boolean running = true;
    static boolean paused= false;
    DisplayMode currentDM;
    DisplayMode displayModes[];
    volatile boolean displayChange = false;
    int dmIndex;
    int newRenderMode;
    boolean fullscreen;
    boolean composite = false;
    boolean hardwareCompositing;
    boolean showingHelp = true;

    int renderMode;
    int newImageType;

    Particle particleHead;
    int targetFPS = 30;

    StringComponent currentModeString;
    StringComponent newModeString;
    StringComponent targetFPSString;
    StringComponent particleCountString;
    StringComponent fpsString;
    StringComponent imageTypeString;
    StringComponent compositeString;

    Thread thread;



    /**
     * Create the particle animation, allowing the user to choose which DisplayMode to start in,
     * then starting a thread to begin the animation.
     **/
    public ParticleAnim() {
        System.out.println("java.version=" + System.getProperty("java.version"));
        try {
            // Setting a system property can be refused by a SecurityException; hardwareCompositing
            // records whether the request went through, and the dialog shows it.
            System.setProperty("sun.java2d.translaccel", "true");
            hardwareCompositing = true;
        }catch (Exception e){
            hardwareCompositing = false;
        }

        //allow user to choose display mode, windowed or fullscreen, etc:
        Frame frame = new Frame();
        DisplayModeDialog dialog = new DisplayModeDialog(frame, null, null);
        dialog.setHardwareTranslucency(hardwareCompositing);
        dialog.setHardwareTranslucencyEnabled(false);
        dialog.show();
        frame.dispose();
        // On cancel no frame is shown and no animation thread is started, so the program ends once
        // the dialog closes.
        if (dialog.dialogCancelled())
            return;

        currentDM = dialog.getDisplayMode();
        displayModes = dialog.getDisplayModes();
        dmIndex = dialog.getDisplayModeIndex(currentDM);
        fullscreen = dialog.getFullScreen();
        // Render modes are 0 to 3: hardware acceleration adds 2 and buffering adds 1. For example,
        // accelerated with buffers gives 3, and plain gives 0. Modes below 2 are the unaccelerated
        // ones that render() treats as unable to draw volatile images.
        renderMode = newRenderMode = dialog.getHWAcceleration() ?
                (dialog.getBuffers() ? GameFrame.BUFFER_STRATEGY_TRIPLE : GameFrame.BUFFER_STRATEGY) :
                (dialog.getBuffers() ? GameFrame.BACKBUFFER : GameFrame.NO_BUFFER);
        gf.show( currentDM, fullscreen, renderMode );

        Toolkit.getDefaultToolkit();
        BufferedImage img = null;
        try{
            // If reading fails, img stays null and is still passed on to Particle.init below.
            img = ImageIO.read(getClass().getResource("images/ball.gif"));
        } catch (IOException e){
            System.out.println("failed loading image");
        }

        //setup key and mouse handlers:
        gf.addKeyListener(this);
        gf.addMouseListener(this);

        //setup gui informational strings
        currentModeString = new StringComponent(getModeDescription(currentDM, fullscreen, renderMode), 10, 20);
        newModeString = new StringComponent(getModeDescription(currentDM, fullscreen, renderMode), 10, 40);
        fpsString = new StringComponent("0",10, 80);
        targetFPSString = new StringComponent(Integer.toString(targetFPS), 10, 100);
        particleCountString = new StringComponent("0", 10, 120);
        imageTypeString = new StringComponent("ImageIO", 10, 140);
        compositeString = new StringComponent("OFF", 10, 160);

        //initialize the particles (static init values)
        Particle.init(currentDM, gf.getFrame().getGraphicsConfiguration(), img);
        // Start the pending image type equal to the current one, so run() does not change it on
        // the first frame.
        newImageType = Particle.imageType;

        //start animation thread
        thread = new Thread(this);
        // Lowest priority, together with the yield in run(), leaves room for the event thread that
        // handles keys.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Nice little description of the current display mode, fullscreen etc, to display as a string
     **/
    public String getModeDescription(DisplayMode dm, boolean fs, int rm){
        return
            dm.getWidth() + "x" + dm.getHeight() +
            " " + dm.getBitDepth() + "bit" +
            " @" + dm.getRefreshRate() + "htz " +
            (fs ? "FullScreen " : "Windowed ") + GameFrame.getRenderModeName(rm);
    }


    public synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        // Returning false tells the image producer no further updates are wanted, and notifyAll
        // wakes any thread waiting on this object.
        if ((infoflags & ALLBITS)==ALLBITS) {
            System.out.println("COMPLETE");
            notifyAll();
            return false;
        } else if ((infoflags & ERROR)==ERROR) {
            System.out.println("ERROR!");
            notifyAll();
            return false;
        } else if ((infoflags & ABORT)==ABORT) {
            System.out.println("ABORT!");
            notifyAll();
            return false;
        } else {
            System.out.print(".");
            return true;
        }
    }

    //for rendering entities with alpha compositing:
    AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f);

    /**
     * Render all particles and all GUI info strings. Note that in render modes below 2
     * particles using volatile images (image type 4) are not drawn.
     **/
    public void render(Graphics2D g){
        g.setColor(Color.black);
        g.fillRect( 0,0,currentDM.getWidth(), currentDM.getHeight());

        // The 0.1 alpha composite applies only to the particles; the composite is reset to plain
        // SrcOver below so the info strings stay opaque.
        g.setComposite( composite ? ac : AlphaComposite.SrcOver );
        g.setColor(Color.red);
        // Volatile images (type 4) need render mode 2 or 3, so in lower modes a message replaces
        // the particles.
        if(renderMode < GameFrame.BUFFER_STRATEGY && Particle.imageType == Particle.VOLATILE)
            g.drawString("VolatileImages cannot be used in 'Normal' mode", 10, currentDM.getHeight()/2);
        else
            for(Particle p=particleHead;p!=null;p=p.next)
                p.render(g);

        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(Color.blue);
        currentModeString.render(g);

        g.setColor(Color.red);
        newModeString.render(g);

        g.setColor(Color.yellow);
        particleCountString.render(g);
        targetFPSString.render(g);
        fpsString.render(g);
        imageTypeString.render(g);
        compositeString.render(g);

        if(showingHelp){
            g.setColor(Color.yellow);
            g.drawString("<- Current Mode", currentModeString.x+400, currentModeString.y);
            g.drawString("<- New Mode (space)", newModeString.x+400, newModeString.y);
            g.drawString("<- PARTICLE COUNT", particleCountString.x+120, particleCountString.y);
            g.drawString("<- TARGET FPS (pgup/pgdn)", targetFPSString.x+120, targetFPSString.y);
            g.drawString("<- CURRENT FPS", fpsString.x+120, fpsString.y);
            g.drawString("<- IMAGE TYPE (enter)", imageTypeString.x+120, imageTypeString.y);
            g.drawString("<- AlphaComposite Mode (a)", compositeString.x+120, compositeString.y);

            g.drawString("F1 to toggle help, Escape to Quit", 10, 180);
            g.setColor(Color.red);
            g.drawString("     (up/down arrows)           (f)                     (left/right arrows)", 10, newModeString.y+15);
        }

        if(paused)
            g.drawString("paused", 300,300);
    }

    // particle management /////////////////////////////////////////////////////
    int particleCount = 0;

    /**
     * Remove the youngest (most recently created) particle from the animation
     */
    public void removeParticle(){
        if(particleHead!=null){
            // The list head is always the newest particle, so removal is constant time. Nothing
            // happens when the list is empty, and the count never goes below zero.
            particleHead=particleHead.next;
            particleCount--;
            particleCountString.string = Integer.toString(particleCount);
        }
    }

    /**
     * Add a new particle to the animation.
     */
    public void addParticle(){
        particleCount++;
        particleCountString.string = Integer.toString(particleCount);
        // The new particle links to the old head and becomes the head, keeping newest-first order.
        particleHead=new Particle(particleHead);
    }

    // framerate limiter code ////////////////////////////////////////////////////
    static final int FPS_AVERAGING = 5;
    int totalFPS = 0;
    int averageFPS = 0;
    int previousFPS[] = new int[FPS_AVERAGING];
    int fpsIndex = 0;
    int paints = 0;
    long lastTime;

    /**
     * This is the animation thread code. In a loop, render() and call the Particle update() method,
     * add or remove particles for frame rate limiting, check for changed display mode, etc.
     **/
    public void run(){
        lastTime = System.currentTimeMillis();

        while(running){
            //frame rate limiting. repeat every 1000 ms (1 second) :
            if(System.currentTimeMillis() - lastTime > 1000) {
                // Advancing by exactly 1000 rather than resetting to now keeps the one-second
                // windows from drifting. After a stall of several seconds, the next iterations run
                // this block back to back to catch up.
                lastTime+=1000; //this ensures a consistent period
                // previousFPS is a ring of the last 5 one-second frame counts, and totalFPS is
                // their running sum: the oldest count is swapped for the newest. For example, a
                // ring of 30,30,30,30,30 sums to 150; a new 40 makes it 160, giving an average of
                // 32 after integer division.
                totalFPS += paints - previousFPS[fpsIndex];
                averageFPS = totalFPS / FPS_AVERAGING;
                previousFPS[fpsIndex] = paints;
                fpsIndex = (fpsIndex+1)%FPS_AVERAGING;
                fpsString.string = Integer.toString(paints);
                paints=0;
            }

            // This feedback loop runs once per frame, not once per second. The particle count
            // changes by one each frame until the 5-second average matches targetFPS.
            if(averageFPS > targetFPS)
                addParticle();
            else if(averageFPS < targetFPS)
                removeParticle();

            //if user requested a change in display mode, just do it
            if(displayChange){
                try{
                    // dmIndex is kept in range by the wrapping arithmetic in keyReleased.
                    currentDM = displayModes[dmIndex];
                    renderMode = newRenderMode;
                    gf.show(currentDM, fullscreen, renderMode);
                } catch(Exception e){
                    System.out.println("poo");
                }

                currentModeString.string = newModeString.string;

                //reset particle's arena bounds
                Particle.setArenaBounds(currentDM);

                //done changing mode
                displayChange = false;
            }

            //update particles
            if(!paused)
                for(Particle p=particleHead;p!=null;p=p.next)
                    p.update(particleHead);

            //Particle volatile image rendering gets disabled in main renderer if it's
            //not in render mode 2,3. newImageType is set in keyhandler.. but it's possible
            //that renderMode will change after newImageType is set. So we set
            //imageType to newImageType here, in the animation thread.
            Particle.imageType = newImageType;
                
            //render all
            render( (Graphics2D)gf.startRender() );
            gf.endRender();
            // paints counts frames in the current second and is read by the limiter above.
            paints++;
            Thread.yield();
        }

        //we've exited the animation: clean up!
        gf.dispose();
    }

    public static void main(String args[]){
        new ParticleAnim();
    }

    // UNUSED HANDLER METHODS /////////////////////////////////////////////////////////////////////////
    public void mouseClicked(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }
    public void mousePressed(MouseEvent e) {
    }
    public void mouseReleased(MouseEvent e) {
    }

    // KeyListener USED HANDLER METHODS //////////////////////////////////////////////////////////////

    /**
     * On alt-F4, unceremoniously end program.
     **/
    public void keyPressed(KeyEvent e) {
        // The mask test requires Alt to be held, whatever other modifiers are also down.
        if(e.getKeyCode()==KeyEvent.VK_F4 && (e.getModifiersEx()&KeyEvent.ALT_DOWN_MASK)==KeyEvent.ALT_DOWN_MASK){
            try{
                thread.interrupt();
            }catch(Exception ex){}
            gf.endRender();
            gf.dispose();
            System.exit(0);
        }
    }

    public void keyReleased(KeyEvent e) {
        switch(e.getKeyCode()){
            case KeyEvent.VK_ESCAPE: running = false;
                break;
            case KeyEvent.VK_F1: showingHelp = !showingHelp;
                break;
            // Cycles through types 0 to 12, so Particle.imageTypes needs at least 13 entries.
            case KeyEvent.VK_ENTER: newImageType = (newImageType+1) % Particle.NUM_IMAGE_TYPES;
                imageTypeString.string = Particle.imageTypes[newImageType];
                break;
            // Only a flag is set here; the mode switch itself happens in run(), between frames.
            case KeyEvent.VK_SPACE: displayChange = true;     //handled in main update thread
                break;
            // Wraps past the last mode back to index 0.
            case KeyEvent.VK_UP: dmIndex = (dmIndex+1)%displayModes.length;
                newModeString.string = getModeDescription(displayModes[dmIndex], fullscreen, newRenderMode);
                break;
            // Adding the length before the modulo keeps the result non-negative, since Java's %
            // keeps the sign of a negative operand.
            case KeyEvent.VK_DOWN: dmIndex = (dmIndex-1+displayModes.length)%displayModes.length;
                newModeString.string = getModeDescription(displayModes[dmIndex], fullscreen, newRenderMode);
                break;
            // Render mode never goes below 0.
            case KeyEvent.VK_LEFT: if(newRenderMode > 0)newRenderMode--;
                newModeString.string = getModeDescription(displayModes[dmIndex], fullscreen, newRenderMode);
                break;
            case KeyEvent.VK_RIGHT: newRenderMode++;
                 newModeString.string = getModeDescription(displayModes[dmIndex], fullscreen, newRenderMode);
                 break;
            case KeyEvent.VK_F: fullscreen = !fullscreen;
                 newModeString.string = getModeDescription(displayModes[dmIndex], fullscreen, newRenderMode);
                 break;
            case KeyEvent.VK_A: composite = ! composite;
                 compositeString.string = composite ? "ON" : "OFF";
                 break;
            case KeyEvent.VK_END: paused = !paused;
                break;
            case KeyEvent.VK_PAGE_UP: targetFPS++;
                 targetFPSString.string = Integer.toString(targetFPS);
                 break;
            case KeyEvent.VK_PAGE_DOWN: targetFPS--;
                 targetFPSString.string = Integer.toString(targetFPS);
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    class StringComponent{
        String string;
        int x,y;

        public StringComponent(String str, int x, int y){
            string = str;
            this.x = x;
            this.y = y;
        }

        /**
         * render the string to the graphics object
         **/
        public void render(Graphics g){
            g.drawString(string,x,y);
        }
    }
}
