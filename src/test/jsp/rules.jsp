<%@ taglib uri="http://cj.com/docview" prefix="x" %>
<x:docview>/rules/a.pdf</x:docview>
<x:docview>/b.pdf</x:docview>
<x:docview height="1'2">c.pdf</x:docview>
<x:docview/>
