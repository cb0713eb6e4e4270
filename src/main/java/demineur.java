/*
 * Plays minesweeper in a Swing panel. A top bar reads width, height and mine count, the centre
 * canvas draws the grid and takes clicks, and a bottom bar shows elapsed seconds and mines left.
 * nouvellePartie parses the fields and builds grille through initgrille. Mouse presses on Dessin
 * change grille, ccases and nmines and ask for a repaint, and paint draws from grille and shows
 * the result once ccases reaches ncases. A java.util.Timer task ticks each second and hands its
 * work to the event thread, where the counter and its field are updated.
 */
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class demineur extends JPanel implements ActionListener
{
	static final long serialVersionUID = 220821L;
	JTextField tlargeur;
	JTextField thauteur;
	JTextField tmines;
	JTextField ttimer;
	JTextField tnmines;
	
	int hauteur;
	int largeur;
	int mines;
	
	/**
	 * Cell side in pixels. Each paint recomputes it, and mousePressed uses it to map a press to a
	 * cell.
	 */
	int pas;
	/**
	 * Mines left to show: the mine count minus the flags placed and the mines revealed. It goes
	 * negative when there are more flags than mines.
	 */
	int nmines;
	
	JButton ok;
	
	Random rnd;
		
	/**
	 * Indexed [x][y]. A hidden cell holds 0 to 8 for its count of neighbouring mines, or 10 for a
	 * mine. Revealing negates the value (-1 to -8, or -10 for a mine), except a blank, which
	 * becomes -9. A flag adds 15 to a hidden value.
	 */
	int [][]grille;
	
	Dessin d;
	Timer timer;
	TT tt;
	/**
	 * Elapsed seconds, held at -1 until the first press of a game.
	 */
	int compteur;
	/**
	 * Settled cells: each revealed cell plus each flagged mine. The game is over when this reaches
	 * ncases.
	 */
	int ccases;
	int ncases;

	/**
	 * Returns v0 when the text is not an integer or is not positive. It writes the value back, so
	 * the field shows the value in use.
	 */
	private int parse(JTextField t, int v0) {
		int v = v0;
		try{
			v = Integer.parseInt(t.getText());
			if (v <= 0) v = v0;
		}catch(NumberFormatException nfe){}
		t.setText(Integer.toString(v));
		return v;
	}

	/**
	 * Places m mines by drawing random cells until a free one turns up, then gives every other
	 * cell its neighbour count.
	 */
	private void initgrille(int w,int h,int m) {
		grille=new int[w][h];
		for (int i=0;i<m;i++){
			int x,y;
			do{
				x=rnd.nextInt(w);
				y=rnd.nextInt(h);
			}while(grille[x][y]==10);
			grille[x][y]=10;
		}
		// Each of the eight tests checks bounds first. For example, corner (0,0) only looks at
		// (0,1), (1,0) and (1,1).
		for(int x=0;x<w;x++)
			for(int y=0;y<h;y++)
				if(grille[x][y]!=10){
					if (x>0&&y>0&&grille[x-1][y-1]==10) grille[x][y]++;
					if (x>0&&grille[x-1][y]==10) grille[x][y]++;
					if (x>0&&y<h-1&&grille[x-1][y+1]==10) grille[x][y]++;
					if (y>0&&grille[x][y-1]==10) grille[x][y]++;
					if (y<h-1&&grille[x][y+1]==10) grille[x][y]++;
					if (x<w-1&&y>0&&grille[x+1][y-1]==10) grille[x][y]++;
					if (x<w-1&&grille[x+1][y]==10) grille[x][y]++;
					if (x<w-1&&y<h-1&&grille[x+1][y+1]==10) grille[x][y]++;
				}
	}

	protected class TT extends TimerTask implements Runnable
	{
		public void run(){
			// compteur stays at -1 until the first click, and counting stops once every cell is
			// settled. The Timer's tick is handed to the event thread, where clicks and Ok set compteur.
			if (!SwingUtilities.isEventDispatchThread()){
				SwingUtilities.invokeLater(this);
				return;
			}
			if (compteur>=0 && ccases<ncases) {
				compteur++;
				ttimer.setText(Integer.toString(compteur));
			}
		}
	}
	
	public demineur() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createMatteBorder(1,1,1,1,Color.BLACK));

		JPanel p1=new JPanel();
		p1.setBackground(Color.LIGHT_GRAY);
		p1.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.BLACK));
		add(p1,BorderLayout.NORTH);
		p1.add(new JLabel("Largeur :"));
		p1.add(tlargeur=new JTextField("9",5));
		p1.add(new JLabel("Hauteur :"));
		p1.add(thauteur=new JTextField("9",5));
		p1.add(new JLabel("Mines :"));
		p1.add(tmines=new JTextField("10",5));
		p1.add(ok=new JButton("Ok"));
		ok.addActionListener(this);
		

		JPanel p2=new JPanel();
		p2.setBackground(Color.LIGHT_GRAY);
		p2.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.BLACK));
		add(p2,BorderLayout.SOUTH);
		p2.add(new JLabel("Timer :"));
		p2.add(ttimer=new JTextField("0",5));
		p2.add(new JLabel("s ; "));
		p2.add(new JLabel("Mines restantes :"));
		p2.add(tnmines=new JTextField("10",5));

		add(d=new Dessin(),BorderLayout.CENTER);
		
		tt=new TT();
		timer=new Timer();
		// Ticks every second for the panel's life. TT only counts while a game runs.
		timer.schedule(tt,0,1000);

		rnd=new Random();
		nouvellePartie();
	}
	
	protected class Dessin extends Canvas implements MouseListener
	{
		static final long serialVersionUID = 210712L;
		Image img;
		Graphics g;
		int w,h;
		
		boolean gagne;
		
		public Dessin(){
			addMouseListener(this);
		}
		
		public void update(Graphics g) {
			paint(g);
		}
		
		public void paint(Graphics g1) {
			int neww=getSize().width;
			int newh=getSize().height;
			if (img==null || neww!=w || newh!=h){
				w=neww;
				h=newh;
				img=createImage(w,h);
				g=img.getGraphics();
				int s=Math.min(w/largeur,h/hauteur);
				g.setFont(new Font(Font.SANS_SERIF,Font.PLAIN,s/2));
			}
			g.setColor(Color.WHITE);
			g.fillRect(0,0,w,h);
			g.setColor(Color.BLACK);
			// Leaves a 10 pixel margin on each side. For example, a 480x300 canvas with a 9x9 grid
			// gives min(51, 31) = 31.
			pas=Math.min((w-20)/largeur,(h-20)/hauteur);
			for(int x=0;x<largeur;x++)
				for(int y=0;y<hauteur;y++)
					g.drawRect(10+pas*x,10+pas*y,pas,pas);

			// gagne stays true unless a revealed mine (-10) is drawn. Revealed blanks (-9) draw
			// nothing over the frame.
			gagne=true;
			for(int x=0;x<largeur;x++)
				for(int y=0;y<hauteur;y++){
					int v=grille[x][y];
					if(v>=15){
						g.setColor(Color.RED);
						g.drawOval(11+x*pas,11+y*pas,pas-2,pas-2);
					}else if(v>=0){
						g.setColor(Color.BLUE);
						g.fillRect(11+x*pas,11+y*pas,pas-2,pas-2);
					}else if(v==-10){
						g.setColor(Color.RED);
						g.fillOval(11+x*pas,11+y*pas,pas-2,pas-2);
						gagne=false;
					}else if(v!=-9){
						g.setColor(Color.BLACK);
						g.drawString(Integer.toString(-v),
							10+x*pas+pas/2,10+y*pas+pas/2);
					}
				}

			g1.drawImage(img,0,0,this);
			// Checked on every paint, so the result replaces the mine count as soon as the last
			// cell is settled.
			if (ccases>=ncases) tnmines.setText(gagne?"gagné":"perdu");
		}
		
		/**
		 * Flagged (>=15) and already revealed (negative) cells are left alone, which also keeps
		 * the flood fill from revisiting cells. A positive value is negated, and a revealed mine
		 * lowers nmines. A blank becomes -9 and spreads to its eight neighbours.
		 */
		private void exploreCaseBlanche(int x, int y){
			if (x>=0&&x<largeur&&y>=0&&y<hauteur && grille[x][y]<15){
				if (grille[x][y]>0){
					if (grille[x][y]==10){
						nmines--;
						tnmines.setText(Integer.toString(nmines));
					}
					grille[x][y]=-grille[x][y];
					ccases++;
				}else if (grille[x][y]==0){    // case blanche
					grille[x][y]=-9;
					ccases++;
					exploreCaseBlanche(x-1,y-1);
					exploreCaseBlanche(x-1,y);
					exploreCaseBlanche(x-1,y+1);
					exploreCaseBlanche(x,y-1);
					exploreCaseBlanche(x,y+1);
					exploreCaseBlanche(x+1,y-1);
					exploreCaseBlanche(x+1,y);
					exploreCaseBlanche(x+1,y+1);
				}
			}
		}

		public void mousePressed(MouseEvent e){
			// The first press of a game starts the clock, even one that misses the grid.
			if (compteur<0) compteur=0;
			if (ccases<ncases){
				// floorDiv keeps presses in the left or top margin out of column 0. (5-10)/31
				// would give 0, but floorDiv gives -1, which the bounds tests reject.
				int x=Math.floorDiv(e.getX()-10,pas);
				int y=Math.floorDiv(e.getY()-10,pas);
				if(e.getButton()==MouseEvent.BUTTON1){
					exploreCaseBlanche(x, y);
				}else{
					// Other buttons toggle a flag on hidden cells only. Only a flag on a real mine
					// (10, stored as 25) counts as settled, so a wrong flag cannot end the game.
					if(x>=0&&x<largeur&&y>=0&&y<hauteur && grille[x][y]>=0){
						if (grille[x][y]>=15){
							grille[x][y]-=15;
							nmines++;
							if (grille[x][y]==10) ccases--;
						}else{
							if (grille[x][y]==10) ccases++;
							grille[x][y]+=15;
							nmines--;
						}
						tnmines.setText(Integer.toString(nmines));
					}
				}
				repaint();
			}
		}
		public void mouseReleased(MouseEvent e){}
		public void mouseEntered(MouseEvent e){}
		public void mouseExited(MouseEvent e){}
		public void mouseClicked(MouseEvent e){}
	}
	
	/**
	 * initgrille redraws each mine until it finds a free cell, so it needs mines below
	 * largeur*hauteur; a bad entry restores the previous three values.
	 */
	private void nouvellePartie(){
		int largeur0=largeur;
		int hauteur0=hauteur;
		int mines0=mines;
			
		largeur=parse(tlargeur,largeur);
		hauteur=parse(thauteur,hauteur);
		mines=parse(tmines,mines);
		// For example, 3x3 with 9 mines is refused, and the previous game's sizes are shown again.
		if (mines >= largeur*hauteur){
			largeur=largeur0;
			hauteur=hauteur0;
			mines=mines0;
			tlargeur.setText(Integer.toString(largeur));
			thauteur.setText(Integer.toString(hauteur));
			tmines.setText(Integer.toString(mines));
		}

		initgrille(largeur,hauteur,mines);

		// -1 freezes the clock until the first press.
		compteur=-1;
		ttimer.setText("0");
		ccases=0;
		ncases=hauteur*largeur;
		nmines=mines;
		tnmines.setText(Integer.toString(nmines));
	}
	
	public void actionPerformed(ActionEvent e){
		if (e.getSource()==ok){
			nouvellePartie();
			// Repainting shows the new grid and recomputes pas for the new size.
			d.repaint();
		}
	}
	
	public static void main(String[] args){
		int w=500;
		int h=400;
		
		// The constructor builds the first game from the default field values 9, 9 and 10.
		demineur dem=new demineur();
		JFrame app=new JFrame("Démineur");
		app.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		app.add(dem);
		app.setSize(w,h);
		app.setVisible(true);
	}
}
