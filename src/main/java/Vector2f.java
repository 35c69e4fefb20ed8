public class Vector2f
{
    float x,y;

    public Vector2f() {}

    public Vector2f(Vector2f copy){
        setTo(copy);
    }

    public Vector2f(float x, float y){
        setTo(x, y);
    }

    
    /**
     * Mutators change this vector and return it, so calls can be chained without allocating.
     */
    public Vector2f setTo(Vector2f vector){
        return setTo(vector.x, vector.y);
    }

    public Vector2f setTo(float x, float y){
        this.x = x;
        this.y = y;
        return this;
    }

    
    public Vector2f add(Vector2f u){
        return add(u.x, u.y);
    }

    public Vector2f add(float ux, float uy){
        x += ux;
        y += uy;
        return this;
    }

    
    public Vector2f minus(Vector2f u){
        return minus(u.x, u.y);
    }

    public Vector2f minus(float ux, float uy){
        x -= ux;
        y -= uy;
        return this;
    }

    
    public Vector2f mul(float c){
        x *= c;
        y *= c;
        return this;
    }

    
    /**
     * Dividing by zero gives infinite or NaN components under float rules.
     */
    public Vector2f div(float c){
        x /= c;
        y /= c;
        return this;
    }

    // NON-MODIFYING CALCULATIONS ///////////////////////////////////
    
    public float lengthSqr(){
        return x*x + y*y;
    }

    
    public float length(){
        return (float)Math.sqrt(lengthSqr());
    }

    
    public float distance(Vector2f u){
        return (float)Math.sqrt(distanceSqr(u));
    }

    
    public float distanceSqr(Vector2f u){
        float dx = u.x - x;
        float dy = u.y - y;
        return dx*dx + dy*dy;
    }

    
    public float dot(Vector2f u){
        return x*u.x + y*u.y;
    }

    
    /**
     * A zero-length vector stays zero instead of becoming NaN from a 0/0 division.
     */
    public Vector2f normalize(){
        float length = (float)Math.sqrt( x*x + y*y );
        if(length == 0.0f)
            return setTo(0.0f, 0.0f);
        else return div(length);
    }
    
    /**
     * This overloads equals rather than overriding Object.equals(Object), so collections will not
     * use it. The comparison is exact float equality.
     */
    public boolean equals(Vector2f u){
        return x == u.x && y == u.y;
    }

    public String toString(){
        return "x=" + x + ", y=" + y + ", h=" + length();
    }

    // FUNCTIONS THAT OPERATE ON 2 OR MORE VECTORS ////////////////////////

    static Vector2f temp1 = new Vector2f(); //temp objects used by functions below (garbage free)
    static Vector2f temp2 = new Vector2f();

    /**
     * 2D point to line (segment) distance calc.
     *
     * Returns the minimum SQUARED distance between point w and line segment p,v.
     **/
    public static float ptSegDistSq(Vector2f p, Vector2f v, Vector2f w) {
        temp1.setTo(v) .minus(p);    //v-p
        temp2.setTo(w) .minus(p);    //w-p

        float dot = temp1.dot(temp2);
        float cc;
        if (dot <= 0) {
           cc = 0;
        } else {
           temp2.setTo(temp1.x - temp2.x, temp1.y - temp2.y); //vw:= v-w
           dot = temp1.dot(temp2);
           if (dot <= 0) {
               cc = 0;
           } else {
               cc = (dot*dot) / temp1.lengthSqr();
           }
        }
        return temp2.lengthSqr() - cc;
    }

    /**
     * 2D segment-segment intersection test. Uses vector cross-products.
     *
     * Stores the point of intersection in result and returns it,
     * or returns null if p1,p2 & p3,p4 do not intersect.
     *
     * Note: collinear ie. sameline and parallel lines are not detected.
     **/
    public static Vector2f segIntersectAt(Vector2f p1, Vector2f p2,
                                        Vector2f p3, Vector2f p4,
                                        Vector2f result)
    {
        // ua and ub are the fractions along p1-p2 and p3-p4, and the denominator is the cross
        // product of the two directions. For example, (0,0)-(2,2) against (0,2)-(2,0) gives ua_num
        // = -4, ub_num = -4 and u_denom = -8, so ua = ub = 0.5.
        float ua_num = (p4.x - p3.x)*(p1.y - p3.y) - (p4.y - p3.y)*(p1.x - p3.x);
        float ub_num = (p2.x - p1.x)*(p1.y - p3.y) - (p2.y - p1.y)*(p1.x - p3.x);
        float u_denom = (p4.y - p3.y)*(p2.x - p1.x) - (p4.x - p3.x)*(p2.y - p1.y);

        // A zero denominator means the lines are parallel or the same line; both cases return
        // null.
        if (u_denom == 0){
           if (ua_num == 0 && ub_num == 0){
              // both lines are the same line
              return null;
           } else {
              // both lines are parallel lines
              return null;
           }
        }

        float ua = ua_num / u_denom;
        float ub = ub_num / u_denom;
        // Both fractions must lie within [0,1] for the crossing to be on both segments; touching
        // at an endpoint counts.
        if (0 <= ua && ua <= 1 && 0 <= ub && ub <= 1){
           // the lines intersect at the point (px,py) where
           // px = p1.x + ua*(p2.x - p1.x)
           // py = p1.y + ua*(p2.y - p1.y)
           return result.setTo(p2).minus(p1) .mul(ua) .add(p1);
        }
        return null;
    }


    public static void main(String args[]){
        Vector2f A = new Vector2f(0,0);
        Vector2f B = new Vector2f(1,1);
        Vector2f C = new Vector2f(0,0);
        Vector2f D = new Vector2f(1,1);
        Vector2f p = new Vector2f();
        // The two segments here are the same line, so this prints null.
        System.out.println(segIntersectAt(A,B,C,D,p));
    }
}
