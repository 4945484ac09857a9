// Stand-in for an R8-renamed kind of text annotation (see b_2).
package R0

class v_2 : b_2
