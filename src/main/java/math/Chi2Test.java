/*
 * Computes a chi-square goodness-of-fit p-value. Observed counts are compared with expected counts
 * or with expected probabilities, and the chi-square statistic is summed over the bins. The
 * statistic is turned into an upper-tail probability through the regularized lower incomplete
 * gamma function. gammaInc uses a series for x < a+1 and a continued fraction otherwise, and both
 * scale their sum by exp(-x + a ln x - ln Γ(a)), with ln Γ from the Lanczos approximation in
 * gammaLogn. main runs one nine-bin example.
 */
package math;

public class Chi2Test{
    /**
     * Lanczos series coefficients for gammaLogn; there are six, one for each pass of its loop j =
     * 0..5.
     */
    private static final double[] GAMMA_LOGN = {
        76.18009173, -86.50532033, 24.01409822, -1.231739516, 0.00120858003,
        -5.36382e-6
    };

    public static void main(String args[]){
        System.out.println("Hello Chi2");
        // Nine bins: 24 observed counts against 46 expected, which the method first scales to
        // probabilities.
        double[] h_obs = new double[]{1,1,2,4,8,4,2,1,1};
        double[] h_exp = new double[]{5,5,5,5,6,5,5,5,5};

        System.out.println(Chi2Test.chi2TestWithHistogram(h_exp, h_obs));



    }



    /**
     * Turns expected counts into probabilities before testing. With the example h_exp, H = 46, so
     * each 5 becomes 5/46 and the 6 becomes 6/46. h_obs must not be longer than h_exp, because the
     * next method indexes p by h_obs positions. An all-zero h_exp gives H = 0 and NaN
     * probabilities.
     */
    public static final double chi2TestWithHistogram(double[] h_exp, double[] h_obs){
        double[] p = new double[h_exp.length];
        double H=0;
        for(int i=0; i<h_exp.length; i++) H+=h_exp[i];
        for(int i=0; i<h_exp.length; i++) p[i]=h_exp[i]/H;
        return chi2TestWithProbability(p,h_obs);
    }

    /**
     * N is the total observed count, and each bin's expected count is p[i]*N. The degrees of
     * freedom are bins minus one, and the result is the upper tail 1 - CDF, so a larger mismatch
     * gives a value nearer 0. A bin with p[i] = 0 makes pn zero, and its term becomes infinite or
     * NaN.
     */
    public static final double chi2TestWithProbability(double[] p,double[] n){
        double N=0;
        double chi2=0;
        for(int i=0; i<n.length; i++){
            N += n[i];
        }
        for(int i=0; i<n.length; i++){
            double pn = p[i]*N;
            chi2 += ((n[i]-pn)*(n[i]-pn))/pn;
        }
        return 1.0-Chi2Test.chi2CDF(chi2, n.length-1);
    }

    private final static double chi2CDF( double x, double v){
        // A chi-square CDF with v degrees of freedom at x equals the regularized P(v/2, x/2).
        double p = Chi2Test.gammaInc(x/2.0,v/2.0);
        return p;
    }
    private final static double gammaInc(double x, double a){
        double gaminc=0;
        // Out-of-domain input returns 0 instead of throwing.
        if(x<0 || a<=0) return gaminc;
        // The series converges quickly below a+1. Above it, the continued fraction gives the upper
        // part Q, so P = 1 - Q.
        if(x<a+1) gaminc = Chi2Test.gammaSer(x,a);
        else{
            gaminc=Chi2Test.gammaCf(x,a);
            gaminc= 1-gaminc;
        }

        return gaminc;
    }

    // Incomplete gamma function by continued fraction
    private final static double gammaCf(double x, double a){
        // Lentz's method: tiny denominators are clamped to fpmin to avoid division by zero. The
        // loop stops when a step's factor del is within eps of 1, or after 100 steps.
        int itmax = 100;
        double eps = 3.0e-7;
        double fpmin = 1.0e-30;
        int i;
        double an,b,c,d,del,h;
        double gamcf;
        double gln = Chi2Test.gammaLogn(a);
        b = x+1.0-a;
        c = 1.0/fpmin;
        d = 1.0/b;
        h = d;
        for(i=1; i<=itmax; i++){
            an= -i*(i-a);
            b+=2.0;
            d=an*d+b;
            if(Math.abs(d)<fpmin) d=fpmin;
            c=b+an/c;
            if(Math.abs(c)<fpmin) c=fpmin;
            d=1.0/d;
            del=d*c;
            h*=del;
            if(Math.abs(del-1.0)<eps) break;
        }
        // Same prefactor as in gammaSer; here it scales the continued fraction h to give Q(a,x).
        gamcf=Math.exp(-x+a*Math.log(x)-gln)*h;
        return gamcf;
    }
    // Incomplete gamma function by series expansion
    private final static double gammaSer(double x, double a){
        int itmax = 100;
        double gamser = 0;
        double gln    = Chi2Test.gammaLogn(a);
        // gln is computed before this early return, but it is only used on the positive branch.
        if(x<=0) return gamser;
        else{
            double ap,sum,del;
            int n;
            ap = a;
            del = sum = 1.0/a;
            // Always adds exactly 100 terms, with no convergence test. Each term is the previous
            // one times x/(a+n+1).
            for(n=0; n<itmax; n++){
                ap++;
                del *= x/ap;
                sum +=del;
            }
            gamser = sum*Math.exp(-x+a*Math.log(x)-gln);
        }
        return gamser;
    }
    // Logarithm of the gamma function (Lanczos approximation)
    private final static double gammaLogn(double xx){
        double x,tmp,ser;
        int j;
        // With x = xx-1, the result is (x+0.5)ln(x+5.5) - (x+5.5) + ln(sqrt(2π)·ser);
        // 2.50662827465 is sqrt(2π).
        x=xx-1.0;
        tmp = x+5.5;
        tmp-=(x+0.5)*Math.log(tmp);
        ser=1.0;
        for(j=0; j<=5; j++){
            x+=1.0;
            ser+=GAMMA_LOGN[j]/x;
        }
        return -tmp+Math.log(2.50662827465*ser);
    }


}
