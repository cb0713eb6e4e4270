/*
 * Drives a demineur minesweeper panel through JUnit tests by calling its mouse handler, text
 * fields and OK button directly on the Swing event thread, then checking its grid array and
 * labels. Each test gets a fresh panel in a visible frame. grilleConnue swaps the random grid for
 * a fixed one, so the reveal, mark, timer and end tests can predict exact cell values.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class demineurTest
{
	demineur dem;
	JFrame app;

	/** Comme main : un demineur dans un JFrame 500x400 affiché ; le Timer réel est remplacé par tic(). */
	@Before
	public void ouvre() throws Exception {
		dem=new demineur();
		dem.timer.cancel();
		app=new JFrame("Démineur");
		app.add(dem);
		app.setSize(500,400);
		app.setVisible(true);
		peint();
	}

	@After
	public void ferme() {
		app.dispose();
	}

	void peint() throws Exception {
		SwingUtilities.invokeAndWait(() -> dem.d.paint(dem.d.getGraphics()));
	}

	/** Un tic du Timer : tt.run() le passe au fil des événements, puis on attend qu'il y soit traité. */
	void tic() throws Exception {
		dem.tt.run();
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Presses at pixel 10+x*pas+2, which lands inside cell (x,y) past a 10-pixel margin. For x=0
	 * that is pixel 12.
	 */
	void clic(int x,int y,int bouton) throws Exception {
		MouseEvent e=new MouseEvent(dem.d,MouseEvent.MOUSE_PRESSED,0,0,
			10+x*dem.pas+2,10+y*dem.pas+2,1,false,bouton);
		SwingUtilities.invokeAndWait(() -> dem.d.mousePressed(e));
	}

	void nouvelle(String l,String h,String m) throws Exception {
		dem.tlargeur.setText(l);
		dem.thauteur.setText(h);
		dem.tmines.setText(m);
		SwingUtilities.invokeAndWait(dem.ok::doClick);
		peint();
	}

	/** 5x4, mines sur toute la colonne 2 : colonnes 1 et 3 de chiffres, 0 et 4 blanches. */
	void grilleConnue() throws Exception {
		nouvelle("5","4","4");
		// As the tests below assert, hidden cells hold 0–8 or 10 for a mine. A revealed cell is
		// negated, with a revealed blank stored as -9. A marked cell has 15 added, so a marked
		// mine is 25.
		dem.grille=new int[][]{{0,0,0,0},{2,3,3,2},{10,10,10,10},{2,3,3,2},{0,0,0,0}};
	}

	int mines() {
		int n=0;
		for (int[] colonne:dem.grille)
			for (int v:colonne)
				if (v==10) n++;
		return n;
	}

	@Test
	public void demarrage() {
		assertEquals(9,dem.grille.length);
		assertEquals(9,dem.grille[0].length);
		assertEquals(10,mines());
		// Each non-mine cell must equal the mine count in its 3x3 neighbourhood, clipped to the
		// 0..8 bounds.
		for(int x=0;x<9;x++)
			for(int y=0;y<9;y++){
				if (dem.grille[x][y]==10) continue;
				int n=0;
				for(int i=Math.max(x-1,0);i<=Math.min(x+1,8);i++)
					for(int j=Math.max(y-1,0);j<=Math.min(y+1,8);j++)
						if (dem.grille[i][j]==10) n++;
				assertEquals(n,dem.grille[x][y]);
			}
		assertEquals("9",dem.tlargeur.getText());
		assertEquals("9",dem.thauteur.getText());
		assertEquals("10",dem.tmines.getText());
		assertEquals("0",dem.ttimer.getText());
		assertEquals("10",dem.tnmines.getText());
	}

	@Test
	public void nouvellePartie() throws Exception {
		nouvelle("5","4","3");
		assertEquals(5,dem.grille.length);
		assertEquals(4,dem.grille[0].length);
		assertEquals(3,mines());
		assertEquals("3",dem.tnmines.getText());

		// Invalid entries are refused: the fields revert to the last accepted 5 4 3 and the grid
		// is kept.
		nouvelle("abc","0","-2");
		assertEquals("5 4 3",dem.tlargeur.getText()+" "+dem.thauteur.getText()+" "+dem.tmines.getText());
		assertEquals(5,dem.grille.length);
		assertEquals(3,mines());

		// Nine mines in nine cells is refused too, while 19 in 20 below is accepted.
		nouvelle("3","3","9");
		assertEquals("5 4 3",dem.tlargeur.getText()+" "+dem.thauteur.getText()+" "+dem.tmines.getText());
		assertEquals(4,dem.grille[0].length);
		assertEquals(3,mines());

		// Une mine de moins que de cases : chaque tirage doit encore trouver une case libre.
		nouvelle("5","4","19");
		assertEquals(19,mines());
	}

	@Test
	public void devoiler() throws Exception {
		grilleConnue();
		// Marking (0,3) first shows that the flood fill from (0,0) skips marked cells. That cell
		// keeps 15 while the other blanks become -9 and the bordering counts turn negative.
		clic(0,3,MouseEvent.BUTTON3);
		clic(0,0,MouseEvent.BUTTON1);
		assertArrayEquals(new int[][]{{-9,-9,-9,15},{-2,-3,-3,-2},{10,10,10,10},{2,3,3,2},{0,0,0,0}},
			dem.grille);
		clic(2,0,MouseEvent.BUTTON1);
		// Revealing a mine stores -10. After one mark and one exploded mine the counter reads 2.
		assertEquals(-10,dem.grille[2][0]);
		assertEquals("2",dem.tnmines.getText());
	}

	@Test
	public void marquer() throws Exception {
		grilleConnue();
		clic(3,0,MouseEvent.BUTTON3);
		// Marking adds 15 (2 becomes 17) and lowers the counter. A left click on a marked cell
		// changes nothing, and a second right click restores 2.
		assertEquals(17,dem.grille[3][0]);
		assertEquals("3",dem.tnmines.getText());
		clic(3,0,MouseEvent.BUTTON1);
		assertEquals(17,dem.grille[3][0]);
		clic(3,0,MouseEvent.BUTTON3);
		assertEquals(2,dem.grille[3][0]);
		assertEquals("4",dem.tnmines.getText());

		// Once the cell is revealed (-2), a right click neither marks it nor changes the counter.
		clic(3,0,MouseEvent.BUTTON1);
		clic(3,0,MouseEvent.BUTTON3);
		assertEquals(-2,dem.grille[3][0]);
		assertEquals("4",dem.tnmines.getText());
	}

	@Test
	public void chronometre() throws Exception {
		grilleConnue();
		// The clock stays at 0 until the first left click, then counts each tic. It stops once the
		// game is won.
		tic();
		tic();
		assertEquals("0",dem.ttimer.getText());
		clic(0,0,MouseEvent.BUTTON1);
		tic();
		tic();
		assertEquals("2",dem.ttimer.getText());
		for(int y=0;y<4;y++) clic(2,y,MouseEvent.BUTTON3);
		clic(4,0,MouseEvent.BUTTON1);
		tic();
		assertEquals("2",dem.ttimer.getText());
	}

	@Test
	public void fin() throws Exception {
		grilleConnue();
		// Winning needs all four mines marked (10+15=25) and every safe cell revealed. The status
		// is read after peint, and marks are frozen afterwards, so (2,0) stays 25.
		for(int y=0;y<4;y++) clic(2,y,MouseEvent.BUTTON3);
		clic(0,0,MouseEvent.BUTTON1);
		clic(4,0,MouseEvent.BUTTON1);
		peint();
		assertEquals("gagné",dem.tnmines.getText());
		clic(2,0,MouseEvent.BUTTON3);
		assertEquals(25,dem.grille[2][0]);

		// Une mine marquée puis démarquée ne compte plus comme réglée.
		grilleConnue();
		for(int y=0;y<4;y++) clic(2,y,MouseEvent.BUTTON3);
		// Unmarking (2,3) turns it back into a plain hidden mine, so the later left click on it
		// loses the game.
		clic(2,3,MouseEvent.BUTTON3);
		clic(0,0,MouseEvent.BUTTON1);
		clic(4,0,MouseEvent.BUTTON1);
		clic(2,3,MouseEvent.BUTTON1);
		peint();
		assertEquals("perdu",dem.tnmines.getText());
	}
}
