// Stands in for the browser; each line typed after it is one call of the page's script.
var a = new cohere.CohereApplet();
var f = new javax.swing.JFrame();
f.add(a);
f.setSize(800, 600);
a.init();
a.start();
f.setVisible(true);
