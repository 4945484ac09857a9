// Stand-in for an R8-renamed text annotation type (v_2 is one kind of it).
package R0

interface b_2
